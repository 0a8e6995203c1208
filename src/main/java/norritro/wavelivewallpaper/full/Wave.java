/*
 * Runs a live wallpaper whose GL renderer draws waves, and turns stored settings into renderer
 * calls. The service builds one renderer in onCreate, and each engine it returns attaches that
 * renderer, reads the preferences once when built and again on every change, then pushes the
 * background type, a color triple, three wave speeds, shake detection and periodic color changes
 * into it. Colors come from three parallel static tables that share one index. The current triple
 * sits in static fields, so a settings pass only repaints when the triple differs. Random color
 * changes come from shake events or from a Handler loop that reposts itself until stopped.
 */
package norritro.wavelivewallpaper.full;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class Wave extends GLWallpaperService {
	public final static String SHARED_PREFS_NAME = "wavesettings";

	/**
	 * The stored values under these keys are strings, and they are parsed as integers in
	 * onSharedPreferenceChanged.
	 */
	public final String speed_key = "wave_setting_speed_key";
	public final String color_key = "wave_setting_color_key";
	public final String backgroundType_key = "wave_setting_backgroundType_key";

	public TestRenderer renderer;
	private final Handler mHandler = new Handler();
	private final Paint mPaint = new Paint();
	public WaveEngine engine;
	
	//wave setting	
	private static int mWaveColor = 0xffffff;
	private static int mBackgroundColor = 0xffffff;
	private static int mLightBackgroundColor = 0xffffff;
	
	//constant colors
	private static int maxNumColors = 19;
	/**
	 * The three tables are read together at one index, so entry i of each forms one color scheme;
	 * initColors fills them when each engine is built.
	 */
	private static int [] backgroundColors = new int[maxNumColors];
	private static int [] backgroundLightColors = new int[maxNumColors];
	private static int [] waveColors = new int[maxNumColors];
	
	//user shake phone to change wave color
	private static boolean isShakeDetectionOn = false;
	/**
	 * Starts at 500 while the preference default is 200, so unless 500 is stored, the first
	 * settings pass enters the shake block and configures the accelerometer.
	 */
	int mShakeThreshold = 500;
	private Bitmap touch ;
	
	//user sets periodic random color change
	private long changeColorInterval = 5000;//5 sec
	private boolean shouldPeriodicChangeColor = false;
		
	/**
	 * Set to the application context by the engine constructor, so getContext returns null until
	 * the first engine exists.
	 */
	public static Context context ;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The renderer is shared by every engine this service creates; onDestroy clears it.
		if (renderer == null){
			renderer = new TestRenderer(this);
		} 
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		renderer = null;
	}
	
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		// The old engine reference is just dropped; if building a WaveEngine throws, for example
		// because renderer is null, no engine is returned.
		if (engine != null){
			engine = null;
		}
		try {
			engine = new WaveEngine();
		} catch (Exception e) {
			return null;
		}
		return engine;
	}

	static public Context getContext(){
		return context;
	}
	
	class WaveEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener, AccelerometerListener{

		private SharedPreferences mPrefs;

		//debug touch point
		private float mTouchX = -1;
		private float mTouchY = -1;
		private boolean mVisible;

		
		
				
		WaveEngine() {
			super();
			// Runs before the settings pass below, because that pass reads the color tables.
			initColors();
			context = Wave.this.getApplicationContext();
			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			renderer.loadedTexture = false;
			
			mPrefs = Wave.this.getSharedPreferences(SHARED_PREFS_NAME,
					Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// A null key still runs the full pass, because the listener never looks at the key.
			this.onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {

			// Without a renderer the whole settings pass is skipped.
			if (renderer != null) {
				
				//set background type
				if (Integer.parseInt(prefs.getString(backgroundType_key, "0")) == 0 || Integer.parseInt(prefs.getString(backgroundType_key, "0")) == 1){
					renderer.setBackgroundType(0);
				}else{
					renderer.setBackgroundType(2);
				}
				
				int colorIndex = Integer.parseInt(prefs.getString(color_key, "0"));
				//if the setting color is out of range, fall back to the first color
				if (colorIndex > maxNumColors-1){
					colorIndex = 0;
				}
				// If the stored index is 3 and the current triple already came from index 3,
				// nothing is resent.
				if (( mWaveColor != waveColors[colorIndex] ) 
						|| ( mBackgroundColor != backgroundColors[colorIndex] )
						|| ( mLightBackgroundColor != backgroundLightColors[colorIndex] )){
					mWaveColor = waveColors[colorIndex];
					mBackgroundColor = backgroundColors[colorIndex];	
					mLightBackgroundColor = backgroundLightColors[colorIndex];	
					renderer.setWaveColor(mWaveColor);
					// This reads the type set just above. Scheme 0 on type 0 uses white for both
					// backgrounds, and because the statics then hold white, which differs from the
					// table, each later pass on index 0 enters this block again.
					if ((renderer.backgroundType == 0) && (colorIndex == 0)){
						mBackgroundColor = 0xffffff;
						mLightBackgroundColor = 0xffffff;
					}					
					renderer.setBackgroundColor(mBackgroundColor, mLightBackgroundColor);
				}		
				//set wave speed
				int waveSpeed = prefs.getInt("WAVEMOVESPEED", 50);
				renderer.setWaveSpeed(waveSpeed/100f, 0);
				renderer.setWaveSpeed(waveSpeed/200f, 1);
				renderer.setWaveSpeed(waveSpeed/400f, 2);
				
				//shake to change color setting
				if ((isShakeDetectionOn != prefs.getBoolean("COLORSHAKE", false)) || (mShakeThreshold != prefs.getInt("SHAKESENSITIVITY", 200))){
					isShakeDetectionOn = prefs.getBoolean("COLORSHAKE", false);
					mShakeThreshold = prefs.getInt("SHAKESENSITIVITY", 200);
					AccelerometerManager.setShakeThreshold(mShakeThreshold);
					if (mVisible && AccelerometerManager.isSupported() && isShakeDetectionOn) {
						AccelerometerManager.startListening(this);
					} else if (AccelerometerManager.isListening()){
						AccelerometerManager.stopListening();
					}
				}
				
				//random color change setting
				if (shouldPeriodicChangeColor != prefs.getBoolean("PERIODICCOLOR", false)){
					shouldPeriodicChangeColor = prefs.getBoolean("PERIODICCOLOR", false);
					if (shouldPeriodicChangeColor){
						startPeriodicChangeColor();			
					}else{
						stopPeriodicChangeColor();			
					}
				}
				//update Periodic rate if anything changed
				if (changeColorInterval != prefs.getInt("PERIODICCOLORINTERVAL", 10)*1000){
					changeColorInterval = prefs.getInt("PERIODICCOLORINTERVAL", 10)*1000L;
					Log.i("WAVE", "Change color interval is " + changeColorInterval);
					if (shouldPeriodicChangeColor){
						startPeriodicChangeColor();			
					}else{
						stopPeriodicChangeColor();					
					}
				}
				
			}
		}		
	
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			// Both the sensor listener and the pending color runnable are released before the
			// engine goes away.
			if (AccelerometerManager.isListening()) {
				AccelerometerManager.stopListening();
			}
			stopPeriodicChangeColor();
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// The settings pass reads this to decide whether shake listening may start.
			mVisible = visible;
			if (visible) {
				// try starting accelerometer
				if (AccelerometerManager.isSupported() && isShakeDetectionOn) {
					Log.i("WAVE", "Accelerometer is supported! and is listening");
					AccelerometerManager.startListening(this);
				}
			} else {
				if (AccelerometerManager.isListening()){
					AccelerometerManager.stopListening();
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// A surface change of a hidden engine stops shake listening; a visible one, as on a
			// rotation, gets no visibility callback and keeps it.
			// onVisibilityChanged starts it again when the engine becomes visible.
			mVisible = isVisible();
			if (!mVisible && AccelerometerManager.isListening()){
				AccelerometerManager.stopListening();
			}
	
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			Log.i("WAVE", "wave engine onSurfaceDestroyed");
			// This also clears shouldPeriodicChangeColor, so the loop restarts only when a later
			// settings pass sees PERIODICCOLOR differ from false.
			stopPeriodicChangeColor();
			super.onSurfaceDestroyed(holder);

		}

		/**
		 * Left empty, so home screen scrolling does not move the wallpaper.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {

		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}
	
		//draw debug touch point
		void drawTouchPoint(Canvas c) {
			// The initial -1 coordinates keep the point from being drawn.
			if (mTouchX >= 0 && mTouchY >= 0) {
				c.drawBitmap(touch, mTouchX - 31 , mTouchY - 31, mPaint);
			}
		}
	
		@Override
		public void onAccelerationChanged(float x, float y, float z) {
			
		}
	
		@Override
		public void onShake(float force) {
			// Each reported shake swaps in a whole new random color scheme.
			randomChangeColor();		
		}
		
		//define color setting for different background 
		private void initColors(){
			// Index 18 is the only scheme whose light background is not 0xffffff.
			backgroundColors[0] = 0x000000;
			backgroundLightColors[0] = 0x000000;
			waveColors[0] 		= 0xffffff;
			backgroundColors[1]	=	0x606060;
			backgroundLightColors[1]	=	0xffffff;
			waveColors[1] 		=	0x000000;
			backgroundColors[2] =	0x2063df;
			backgroundLightColors[2] =	0xffffff;
			waveColors[2] 		=	0x0000ff;
			backgroundColors[3] =	0xff5b5b;
			backgroundLightColors[3] = 0xffffff;
			waveColors[3] 		=	0xff0000;
			backgroundColors[4] =	0xcd4f8b;
			backgroundLightColors[4] = 0xffffff;
			waveColors[4] 		=	0xf49bbb;
			backgroundColors[5] =	0x4c78ef;
			backgroundLightColors[5] = 0xffffff;
			waveColors[5] 		=	0xffffff;
			backgroundColors[6] =	0xf04fe7;
			backgroundLightColors[6] = 0xffffff;
			waveColors[6] 		=	0xffffff;
			backgroundColors[7] =	0xff6f44;
			backgroundLightColors[7] = 0xffffff;
			waveColors[7] 		=	0xffe28f;
			backgroundColors[8] =	0x72CCD7;
			backgroundLightColors[8] = 0xffffff;
			waveColors[8] 		=	0xB5DBCB;
			backgroundColors[9] =	0x606060;
			backgroundLightColors[9] = 0xffffff;
			waveColors[9] 		=	0xcb2f30;
			backgroundColors[10] =	0x23bc07;
			backgroundLightColors[10] = 0xffffff;
			waveColors[10] 		=	0xB1D127;
			backgroundColors[11] =	0xF8530C;
			backgroundLightColors[11] = 0xffffff;
			waveColors[11] 		=	0xffff00;
			backgroundColors[12] =	0x606060;
			backgroundLightColors[12] = 0xffffff;
			waveColors[12] 		=	0x0000ff;
			backgroundColors[13] =	0x606060;
			backgroundLightColors[13] = 0xffffff;
			waveColors[13] 		=	0xff8000;
			backgroundColors[14] =	0x606060;
			backgroundLightColors[14] = 0xffffff;
			waveColors[14] 		=	0xF04FE7;
			backgroundColors[15] =	0x606060;
			backgroundLightColors[15] = 0xffffff;
			waveColors[15] 		=	0xf49bbb;	
			backgroundColors[16] =	0xff00ff;
			backgroundLightColors[16] = 0xffffff;
			waveColors[16] 		=	0xffffff;
			backgroundColors[17] =	0x0000ff;
			backgroundLightColors[17] = 0xffffff;
			waveColors[17] 		=	0xffffff;
			backgroundColors[18] =	0xff8000;
			backgroundLightColors[18] = 0xff8c1a;
			waveColors[18] 		=	0xffffff;

			
		}
		/**
		 * randomly change the wave color and background color
		 */
		private void randomChangeColor(){
			Random r = new Random();
			int newColor = r.nextInt(maxNumColors);
			// Draws again until the wave color differs from the current one, so a shake always
			// changes the wave. Several tables share a wave color, so the background may still
			// match.
			while (mWaveColor == waveColors[newColor]){
				newColor = r.nextInt(maxNumColors);
			}
			mWaveColor = waveColors[newColor];
			mBackgroundColor = backgroundColors[newColor];	
			mLightBackgroundColor = backgroundLightColors[newColor];
			renderer.setWaveColor(mWaveColor);
			renderer.setBackgroundColor(mBackgroundColor, mLightBackgroundColor);						
		}
		/**
		 * Starts change between random color at a constant rate
		 */
		void startPeriodicChangeColor(){
			// The guard stops a run still queued after stopPeriodicChangeColor from changing
			// colors.
			if (shouldPeriodicChangeColor){
				randomChangeColor();
				// An interval of 0 allows one change and then ends the loop.
				if (changeColorInterval == 0){
					stopPeriodicChangeColor();
				} else{
					// Removing first keeps at most one run pending when the interval changes
					// mid-wait.
					mHandler.removeCallbacks(mStartPeriodicRandomColor);
					mHandler.postDelayed(mStartPeriodicRandomColor, changeColorInterval);
				}	
			}
		}
		void stopPeriodicChangeColor(){
			// Clearing the flag means later runs do nothing until the flag is set again by the
			// settings pass.
			shouldPeriodicChangeColor = false;
			mHandler.removeCallbacks(mStartPeriodicRandomColor);

		}
		/**
		 * Each run calls startPeriodicChangeColor, which posts this runnable again, and that forms
		 * the timed loop on the service's Handler.
		 */
		private final Runnable mStartPeriodicRandomColor = new Runnable() {
			@Override
			public void run() {
				startPeriodicChangeColor();
			}
		};
	}
}
