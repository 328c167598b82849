package com.velvinex.beidouchonguser;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.BackendServer;

/**
 * Runs the tests in Robolectric against one backend stand-in server on a free loopback port,
 * started before any Application is made and shared (not sandboxed) so tests can look at it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Port 0 takes any free port. Being static, the server starts when the runner class loads,
     * before any Application is made.
     */
    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        // The app finds the stub server by this property, so it is set only once the port is
        // known.
        System.setProperty("beidouchonguser.server", "http://127.0.0.1:" + SERVER.port());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // These classes are left to the outer class loader, so SERVER is one instance that both
        // the app and the tests see.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").doNotAcquireClass(AppTestRunner.class.getName()).build();
    }
}
