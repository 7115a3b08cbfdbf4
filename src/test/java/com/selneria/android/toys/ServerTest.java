package com.selneria.android.toys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.toys.stub.ToysServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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
    public void stopServer() throws Exception {
        // an answer still on its way would reach the next test's main thread
        waitFor("the last answers", this::allAnswered);
        // a playing video's progress timer ticks on its own thread, into the next test too
        for (Stage stage : Stage.values()) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                stopPlayers(a.getWindow().getDecorView());
            }
        }
        System.clearProperty("toys.server");
        server.stop();
    }

    /** Every request that the app sent is answered and handed over, and the main thread is idle. */
    protected boolean allAnswered() {
        ThreadPoolExecutor requests = ReflectionHelpers.getField(HttpConnector.getInstance(), "executor");
        return requests.getCompletedTaskCount() == requests.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static void stopPlayers(View v) {
        if (v instanceof VideoSuperPlayer) {
            ((VideoSuperPlayer) v).stopUpdateTimer();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                stopPlayers(((ViewGroup) v).getChildAt(i));
            }
        }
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
