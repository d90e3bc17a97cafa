/*
 * Changes only the sandbox class loading. Classes in the two named packages come from the normal
 * test class path instead of being loaded per sandbox, so static stub server state is shared by
 * all tests.
 */
package com.dormezo.reader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that loads org.apache.http.* from httpclient/httpcore, not android-all's stale copies,
 * and the stub server outside the sandbox, so one server serves every test.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration and adds the two excluded package prefixes; the
		// trailing dots keep packages with similar names loaded as before.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stubserver.")
				.build();
	}
}
