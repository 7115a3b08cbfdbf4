package com.selneria.android.toys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selneria.toys.stub.ToysServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs each test against a fresh replacement server on this machine; toys.server points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ToysServer server;

    @Before
    public void startServer() throws Exception {
        server = new ToysServer().start(0);
        System.setProperty("toys.server", server.base());
        // no upgrade offer (its permission request or dialog, 6 s after the home shows) in the way
        server.store.seed.upgrade.put("version", "1.0.0");
    }

    @After
    public void stopServer() {
        System.clearProperty("toys.server");
        server.stop();
    }

    /** Lets the main looper run (its clock moving on) until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
