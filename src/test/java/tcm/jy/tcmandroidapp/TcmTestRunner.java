package tcm.jy.tcmandroidapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import appserver.AppServer;

/**
 * Starts the app server stand-in once, and keeps Hessian and the stand-in out of Robolectric's
 * sandbox: read through the sandbox, Hessian's serializer files name classes of the parent loader.
 */
public class TcmTestRunner extends RobolectricTestRunner {
	static {
		AppServer.start();
	}

	public TcmTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.caucho.")
				.doNotAcquirePackage("appserver.")
				.build();
	}
}
