// Stand-in: a Robolectric test runner that also loads javax.microedition.khronos into the sandbox,
// so that EGLContext.getEGL() reaches the framework's EGLImpl there (see ShadowEGLImpl).
package norritro.wavelivewallpaper.full;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class WaveTestRunner extends RobolectricTestRunner {

	private static final String KHRONOS = "javax.microedition.khronos.";

	public WaveTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b =
				new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
						.addInstrumentedPackage(KHRONOS);
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
				b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// Robolectric's default rule leaves javax classes to the system loader; this
				// acquires the Khronos ones into the sandbox instead.
				return name.startsWith(KHRONOS) || super.shouldAcquire(name);
			}
		};
	}
}
