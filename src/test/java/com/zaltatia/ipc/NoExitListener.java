package com.zaltatia.ipc;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The app ends its process with System.exit (its crash handler, exitApp). Under test that would end
 * the whole test JVM, so while the tests run an exit is refused with a SecurityException instead.
 */
public class NoExitListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ") refused under test");
            }
        });
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        System.setSecurityManager(null);
    }
}
