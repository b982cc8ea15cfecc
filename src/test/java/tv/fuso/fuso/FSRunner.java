package tv.fuso.fuso;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the replacement server loaded once for the whole JVM (outside the per-test sandboxes), and
 * org.apache.http taken from httpclient, not from the few old copies of its classes inside android-all.
 */
public class FSRunner extends RobolectricTestRunner {
	public FSRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("tv.fuso.stubserver")
				.doNotAcquirePackage("org.apache.http").build();
	}
}
