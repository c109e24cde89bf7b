package com.dallavan.kayou;

import android.os.Looper;

import org.junit.BeforeClass;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend stand-in once and points the app at it before any Application is created. */
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("kayou.server", server.address());
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }
}
