/*
 * Host (Robolectric) part of the start arrangement, not the app's code: the runner for tests that start the app.
 * Robolectric keeps one sandbox (class loader) for all tests of the same configuration, so the app's statics on the
 * activity side would live on from one test to the next, as if the process never ended. Each test run by this runner
 * gets a sandbox of its own: a newly booted device, whose app processes start from nothing.
 */
package com.allaza.AGEphone.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.concurrent.atomic.AtomicInteger;

public class DeviceTestRunner extends RobolectricTestRunner {

    private static final AtomicInteger boots = new AtomicInteger();

    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** A configuration of its own (a name no class has) makes Robolectric build a new sandbox for the test. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(DeviceTestRunner.class.getName() + "$Boot" + boots.incrementAndGet())
                .build();
    }
}
