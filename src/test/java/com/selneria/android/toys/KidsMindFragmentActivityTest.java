/*
 * Tests the launch screen's start-up against the stub server. With no stored token it registers a
 * new user, a valid token keeps its user, and a rejected token leads to a new registration; the
 * "action" extra sends it to another page instead of the main screen. launchToNext builds the
 * activity and waits for the first screen it starts. The store begins with two seeded users, so
 * its user count shows whether a registration happened.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selneria.toys.stub.ToysServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KidsMindFragmentActivityTest extends ServerTest {

    private Intent launchToNext(Intent start) throws Exception {
        final KidsMindFragmentActivity a = Robolectric.buildActivity(KidsMindFragmentActivity.class, start).setup().get();
        final ShadowActivity sa = shadowOf(a);
        // The start-up calls run in the background, so the test waits for the started screen
        // instead of reading it at once.
        waitFor("the next screen", () -> sa.peekNextStartedActivity() != null);
        return sa.getNextStartedActivity();
    }

    @Test
    public void firstStartRegistersAndOpensMainScreen() throws Exception {
        Intent next = launchToNext(new Intent());
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(app().getToken());
        assertNotNull(app().getProfile());
        assertNotNull(app().getAppConfig("scoresMall"));
        // One user beyond the two seeded users means exactly one registration took place.
        assertEquals(1, server.store.users.size() - 2);
    }

    @Test
    public void storedTokenIsReused() throws Exception {
        app().setToken("seed-token-101", true);
        launchToNext(new Intent());
        assertEquals("seed-token-101", app().getToken());
        assertEquals(101, app().getUserId());
        assertEquals(2, server.store.users.size());
    }

    @Test
    public void rejectedTokenRegistersAgain() throws Exception {
        app().setToken("stale", true);
        launchToNext(new Intent());
        assertNotEquals("stale", app().getToken());
        // The third user shows that the stale token was replaced by a new registration.
        assertEquals(3, server.store.users.size());
    }

    @Test
    public void activityDeepLinkOpensActionPage() throws Exception {
        Intent next = launchToNext(new Intent().putExtra("action", "activity"));
        assertEquals(ActionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app().getAppConfig("activityURL").endsWith("/pages/activity.html"));
        // closing the page closes the launch screen too
        ActionActivity page = Robolectric.buildActivity(ActionActivity.class, next).setup().get();
        page.finish();
        // The action page reports that it closed through this result code.
        assertEquals(KidsMindFragmentActivity.RESULT_MODEL_JUMP_BACK, shadowOf(page).getResultCode());
    }

    @Test
    public void launchPosterIsShown() throws Exception {
        KidsMindFragmentActivity a = Robolectric.buildActivity(KidsMindFragmentActivity.class).setup().get();
        final android.widget.ImageView poster = (android.widget.ImageView) a.findViewById(R.id.poster_img);
        waitFor("the poster", () -> poster.getDrawable() != null);
    }

    @Test
    public void leavingBeforeRegistrationAnswers() throws Exception {
        ActivityController<KidsMindFragmentActivity> c = Robolectric.buildActivity(KidsMindFragmentActivity.class).setup();
        final android.widget.ImageView poster = (android.widget.ImageView) c.get().findViewById(R.id.poster_img);
        waitFor("the poster", () -> poster.getDrawable() != null);
        // the registration's answer is held until the user has left
        final boolean[] asked = new boolean[1];
        final CountDownLatch left = new CountDownLatch(1);
        // The hook sets a flag when the registration reaches the server, then holds that answer
        // for up to ten seconds until the latch is released after the activity is destroyed.
        server.beforeAnswer = () -> {
            asked[0] = true;
            try {
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // go on
            }
        };
        waitFor("the registration", () -> asked[0]);
        c.pause().stop().destroy();
        left.countDown();
        waitFor("its answer", this::allAnswered);
        // The registration is still counted on the server, even though its answer arrives after
        // the screen is gone.
        assertEquals(3, server.store.users.size());
    }

    @Test
    public void failingUserInfoRegistersOnlyOnce() throws Exception {
        // Every user info call fails with a server error; the launch must show the network error
        // toast and still end with exactly one new user.
        server.route("/user/info.do", r -> {
            throw new ToysServer.ApiError(500, "busy");
        });
        Robolectric.buildActivity(KidsMindFragmentActivity.class).setup();
        waitFor("the error", () -> app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the last answers", this::allAnswered);
        assertEquals(3, server.store.users.size());
    }
}
