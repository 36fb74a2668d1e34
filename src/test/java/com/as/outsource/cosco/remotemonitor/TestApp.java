package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a fresh account store for each test, and running the main looper until a
 * condition holds while other threads (I/O, stand-in servers) work.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Drops the process-wide AccountManager, so the next getInstance reads the current test's
     * application, as a new process would.
     */
    public static void reset() {
        try {
            Field instance = AccountManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A saved account as a new process finds it: the platform's address, the user and password.
     */
    public static AccountManager saveAccount(String server, int port, String username, String password) {
        reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("CoscoAccount", 0).edit()
                .putString("serverName", server).putInt("serverPort", port)
                .putString("username", username).putString("password", password).commit();
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
