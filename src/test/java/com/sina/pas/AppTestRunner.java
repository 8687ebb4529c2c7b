/*
 * A Robolectric runner whose instrumenting class loader leaves package zserver to the parent
 * loader, so ZServer's classes and static state are loaded once and not once per sandbox.
 */
package com.sina.pas;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend replacement (package zserver) loaded once for the whole run, so
 * that every test class talks to the same server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for the method and only adds the exclusion, so all
        // other app and Android classes are still instrumented per sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("zserver")
                .build();
    }
}
