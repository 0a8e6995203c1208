/*
 * Stores one int under the preference's key through a dialog that holds only a SeekBar. The value
 * is read in onSetInitialValue and shown when the dialog view is built. It is written back only
 * when the dialog closes positively and the change listener accepts the new progress.
 */
package norritro.wavelivewallpaper.full;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int setting picked with a SeekBar in a dialog, from 0 to the XML's android:max.
 */
public class SeekBarPreference extends DialogPreference {

	private final int mMax;
	private int mValue;
	private SeekBar mSeekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read from the android namespace attribute max, 100 when the XML leaves it out.
		mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected View onCreateDialogView() {
		mSeekBar = new SeekBar(getContext());
		mSeekBar.setMax(mMax);
		mSeekBar.setProgress(mValue);
		return mSeekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(mSeekBar.getProgress())) {
			mValue = mSeekBar.getProgress();
			persistInt(mValue);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// With nothing stored yet, the current mValue, 0 on a new object, is the fallback.
		mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
	}
}
