package com.selneria.android.toys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.toys.stub.Store;
import com.selneria.toys.stub.ToysServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    protected KidsMindApplication app() {
        return (KidsMindApplication) RuntimeEnvironment.getApplication();
    }

    protected Store.User user(String id) {
        return server.store.users.get(id);
    }

    /** Signs in as the user, as the launch screen leaves it: token, mobile, login type, profile and user info loaded. */
    protected void signIn(Store.User u, boolean mobile) throws Exception {
        app().setToken(u.token, true);
        app().setMoblieNum(u.mobile);
        app().setLoginType(mobile ? KidsMindApplication.LoginType.mobileLogin : KidsMindApplication.LoginType.autoLogin);
        final boolean[] done = new boolean[2];
        app().reqProfile(mark(done, 0));
        app().reqUserInfo(mark(done, 1));
        waitFor("profile and user info", () -> done[0] && done[1]);
    }

    private static OnSucessListener mark(final boolean[] done, final int i) {
        return new OnSucessListener() {
            public void sucess() { done[i] = true; }
            public void create(String msg) { }
            public void fail(String msg) { done[i] = true; }
        };
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under the view holds the text. */
    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list's row at the position, scrolled to and laid out. */
    protected View row(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user's pull on the list. */
    protected void pull(RefreshRecyclerView v) {
        SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(v, "mListener");
        l.onRefresh();
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Confirms the question showing. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
