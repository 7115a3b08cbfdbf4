/*
 * Robolectric tests of the series player and the two full-screen players, run against a test
 * server whose store records play reports, purchases and play counts. The series player is opened
 * from a deep link or an intent. The tests check the episode titles, the labels of locked episodes
 * and the buy-then-pay flow. They also check the play position and state that pass between the
 * inline and full-screen players, and the result each screen returns. Every shadow media player
 * reports a 120-second duration.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selneria.android.toys.dialog.BuySingleSerDialog;
import com.selneria.android.toys.dialog.PaymentDialog;
import com.selneria.android.toys.player.FreePlayingActivity;
import com.selneria.android.toys.textureview.MediaHelpSingle;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.toys.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class FreePlayingActivityTest extends ServerTest {

    @Before
    public void user102() {
        // Gives every shadow player a 120000 ms duration and no preparation delay, so playback can
        // pass the 3 s and 5 s marks the tests wait for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        app().setToken("seed-token-102", true);
    }

    /** Opens the player and waits until its episodes are listed and the first play is reported. */
    private FreePlayingActivity open(Intent intent, int episodes) throws Exception {
        // Two waits are needed before the screen is usable: one until the episode rows are laid
        // out, and one until the server has stored the report of the first play.
        FreePlayingActivity a = Robolectric.buildActivity(FreePlayingActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.episode_list);
        waitFor("the episodes", () -> list.getChildCount() == episodes);
        waitFor("the play report", () -> !server.store.watches.isEmpty());
        return a;
    }

    private static void tapEpisode(Activity a, int index) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.episode_list);
        // Index counts laid-out rows, so it matches the episode only while all rows are on screen.
        list.getChildAt(index).findViewById(R.id.episode_num).performClick();
    }

    /**
     * Series 11 with the given screen type.
     */
    private static Intent serie(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), FreePlayingActivity.class)
                .putExtra("type", type).putExtra("serieId", 11);
    }

    @Test
    public void deepLinkPlaysTheSeriesAndReportsThePlay() throws Exception {
        KidsMindFragmentActivity splash = Robolectric.buildActivity(KidsMindFragmentActivity.class, new Intent()
                .putExtra("action", "serie").putExtra("serieId", 11).putExtra("sequence", 2)).setup().get();
        // The splash screen starts the player only after its own work, so the test waits for that
        // launch.
        waitFor("the player", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = next(splash);
        FreePlayingActivity a = open(next, 3);

        assertEquals("恐龙探险", text(a, R.id.serie_name));
        assertEquals("恐龙探险 第二集", text(a, R.id.episode_name));
        Store.Watch w = server.store.watches.get(0);
        assertEquals("102", w.userId);
        assertEquals(11, w.serieId);
        assertEquals(2, w.sequence);
        // One play report raises the series count to 101.
        assertEquals(101, ((Number) server.store.serie(11).get("playCount")).intValue());

        // 画面就绪后播放器开始播放
        VideoSuperPlayer video = (VideoSuperPlayer) a.findViewById(R.id.video);
        // Playback starts only once a surface is available, which the test supplies by hand.
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        waitFor("playing", () -> MediaHelpSingle.isPlaying());
        // Sequence 2 of series 11 maps to the episode file 1102.
        assertTrue(video.getVideourl().endsWith("/files/episode_1102.mp4"));

        a.finish();
        assertEquals(KidsMindFragmentActivity.RESULT_MODEL_JUMP_BACK, shadowOf(a).getResultCode());
        // Feeding the jump-back result to the splash screen makes it finish as well.
        shadowOf(splash).receiveResult(next, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void lockedEpisodeOpensTheBuyDialogAndStaysLockedAfterTheUnpaidAnswer() throws Exception {
        FreePlayingActivity a = open(serie(0), 3);
        TextView third = (TextView) ((RecyclerView) a.findViewById(R.id.episode_list)).getChildAt(2).findViewById(R.id.episode_num);
        // The third episode is labelled as paid.
        assertEquals("3 付费", third.getText().toString());

        // 未登录：购买先去登录页
        tapEpisode(a, 2);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof BuySingleSerDialog);
        waitFor("the price", () -> ((TextView) buy.findViewById(R.id.serice_cost)).getText().length() > 0);
        assertEquals("恐龙探险", text(buy, R.id.serice_name));
        assertEquals("6元/部", text(buy, R.id.serice_cost));
        buy.findViewById(R.id.single_buy).performClick();
        Intent login = next(a);
        assertEquals(BaseActivity.class.getName(), login.getComponent().getClassName());
        // Without a login, buying opens the login screen first.
        assertEquals(2, login.getIntExtra("name", 0));

        app().setLoginType(KidsMindApplication.LoginType.mobileLogin);
        buy.findViewById(R.id.single_buy).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PaymentDialog);
        assertEquals("￥6.00", text(pay, R.id.pay_price));
        pay.findViewById(R.id.pay_confirm).performClick();
        // The server answers that the order was not paid, and nothing is recorded as bought.
        waitFor("the pay answer", () -> text(pay, R.id.pay_result).equals("支付未完成，订单未支付"));
        assertTrue(server.store.bought.isEmpty());

        // 仍然锁定：再点第三集又是购买框，播放的还是第一集
        tapEpisode(a, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuySingleSerDialog);
        // A new buy dialog, not the earlier one reshown.
        assertFalse(ShadowDialog.getLatestDialog() == buy);
        assertEquals("恐龙探险 第一集", text(a, R.id.episode_name));
        assertEquals(1, server.store.watches.size());
        // Tapping a locked episode neither switches playback nor reports a play.
        assertEquals(1, server.store.watches.get(0).sequence);
    }

    @Test
    public void fullScreenSinglePlayerTakesOverThePlayerAndReturnsItsPosition() throws Exception {
        FreePlayingActivity a = open(serie(0), 3);
        VideoSuperPlayer video = (VideoSuperPlayer) a.findViewById(R.id.video);
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        waitFor("playing", () -> MediaHelpSingle.isPlaying());
        // ShadowMediaPlayer 的视频尺寸为 0，changeToFullScreen 要除以它
        ShadowMediaPlayer player = shadowOf(MediaHelpSingle.getInstance());
        ReflectionHelpers.setField(player, "videoWidth", 320);
        ReflectionHelpers.setField(player, "videoHeight", 180);

        video.findViewById(R.id.controller_expand).performClick();
        Intent full = next(a);
        assertEquals(UgcVideoFullSingleMediaPlayerActivity.class.getName(), full.getComponent().getClassName());
        // The inline player was on episode 1, so the full-screen player gets the file for 1101.
        assertTrue(full.getStringExtra("playUrl").endsWith("/files/episode_1101.mp4"));
        UgcVideoFullSingleMediaPlayerActivity f = Robolectric.buildActivity(UgcVideoFullSingleMediaPlayerActivity.class, full).setup().get();
        assertEquals("恐龙探险 第一集", text(f, R.id.video_desc));
        ((VideoSuperPlayer) f.findViewById(R.id.video)).onSurfaceTextureAvailable(new SurfaceTexture(false), 1920, 1080);
        waitFor("5 s played", () -> MediaHelpSingle.getInstance().getCurrentPosition() > 5000);

        f.findViewById(R.id.go_exit).performClick();
        Intent back = shadowOf(f).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // The full-screen player returns how far it got and that it was still playing.
        assertTrue(back.getIntExtra("position", 0) > 5000);
        assertTrue(back.getBooleanExtra("isPlaying", false));
        shadowOf(a).receiveResult(full, Activity.RESULT_OK, back);
        assertTrue(MediaHelpSingle.isPlaying());
        // After the result the inline player resumes at or past the returned position.
        assertTrue(video.getCurrentPosition() >= back.getIntExtra("position", 0));
    }

    @Test
    public void fullScreenDynamicPlayerAsksForTheUrlAndReturnsItsPosition() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UgcVideoFullDynamicMediaPlayerActivity.class)
                .putExtra("videoId", "501").putExtra("title", "积木城堡").putExtra("position", 3000);
        UgcVideoFullDynamicMediaPlayerActivity f = Robolectric.buildActivity(UgcVideoFullDynamicMediaPlayerActivity.class, intent).setup().get();
        VideoSuperPlayer video = (VideoSuperPlayer) f.findViewById(R.id.video);
        // Only a video id is given, so the URL is fetched before playback can start.
        waitFor("the url from info.do", () -> video.getVideourl() != null);
        assertTrue(video.getVideourl().endsWith("/files/video_501.mp4"));
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 1920, 1080);
        // The position extra makes playback start at 3 s.
        waitFor("playing from 3 s", () -> video.isPlaying() && video.getCurrentPosition() >= 3000);

        f.findViewById(R.id.go_exit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertTrue(shadowOf(f).getResultIntent().getIntExtra("position", 0) >= 3000);
        assertTrue(shadowOf(f).getResultIntent().getBooleanExtra("isPlaying", false));
    }

    @Test
    public void dynamicPlayerKeepsTheShapeThePlaceAndThePauseAndReplaysAfterAnError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UgcVideoFullDynamicMediaPlayerActivity.class)
                .putExtra("videoId", "501").putExtra("playUrl", server.base() + "/files/video_501.mp4");
        ActivityController<UgcVideoFullDynamicMediaPlayerActivity> c =
                Robolectric.buildActivity(UgcVideoFullDynamicMediaPlayerActivity.class, intent).setup();
        final VideoSuperPlayer video = (VideoSuperPlayer) c.get().findViewById(R.id.video);
        // Reads the private player field so the test can set the shadow video size on it.
        final MediaPlayer player = ReflectionHelpers.getField(video, "mPlayer");
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 180);
        // Example: a 320×180 video in a 320×470 surface.
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 470);
        waitFor("3 s played", () -> video.getCurrentPosition() > 3000);
        // 16:9 in a taller view: full width, height by the ratio
        ViewGroup.LayoutParams lp = video.findViewById(R.id.video_view).getLayoutParams();
        assertEquals(video.getWidth(), lp.width);
        // With a 320 px wide view, the height is 320 × 180 / 320 = 180.
        assertEquals(lp.width * 180 / 320, lp.height);

        // to the background and back: on from where it was; paused by the user, it stays paused
        for (boolean playing : new boolean[]{true, false}) {
            c.pause().stop();
            video.onSurfaceTextureDestroyed(null);
            final int at = video.getCurrentPosition();
            c.restart().resume();
            video.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 470);
            waitFor("a second", () -> true);
            assertEquals(playing, player.isPlaying());
            assertEquals(playing, video.isPlaying());
            // The first pass plays on from its position; the click at the end of that pass pauses,
            // so the second pass must stay exactly where it was.
            assertTrue(playing ? video.getCurrentPosition() > at : video.getCurrentPosition() == at);
            // Toggles play: the first pass pauses here, the second resumes.
            video.findViewById(R.id.controller_play).performClick();
        }

        // an error -38 plays the video again (the player refuses, as a device's does, calls in a wrong state)
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(player).invokeErrorListener(-38, 0);
        waitFor("playing again", () -> player.isPlaying());
    }

    @Test
    public void startEpisodeComesFromEpisodeIdBeforeSequenceAndHomeGetsTheSeriesId() throws Exception {
        // Both an episode id and a sequence are given; the id wins, so episode 1102 plays rather
        // than sequence 1.
        FreePlayingActivity a = open(serie(FreePlayingActivity.TYPE_INDEX).putExtra("episodeId", 1102).putExtra("sequence", 1), 3);
        assertEquals("恐龙探险 第二集", text(a, R.id.episode_name));
        a.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The home-screen type returns OK with the series id as a string.
        assertEquals("11", shadowOf(a).getResultIntent().getStringExtra("videoId"));

        // 专题：各集来自其剧集，锁定照剧集的免费集数
        FreePlayingActivity topic = open(serie(6).putExtra("serieId", 21), 2);
        assertEquals("恐龙专题", text(topic, R.id.serie_name));
        TextView second = (TextView) ((RecyclerView) topic.findViewById(R.id.episode_list)).getChildAt(1).findViewById(R.id.episode_num);
        // A topic lists its episodes from their series, and the second one here is that series'
        // third episode, locked by the series' free count.
        assertEquals("3 付费", second.getText().toString());
    }

    @Test
    public void everyPlayCountsAndAVipPlaysLockedEpisodes() throws Exception {
        // A VIP user plays the locked third episode without the buy dialog.
        user("102").vip = true;
        FreePlayingActivity a = open(serie(0), 3);
        tapEpisode(a, 2);
        waitFor("the second report", () -> server.store.watches.size() == 2);
        assertEquals("恐龙探险 第三集", text(a, R.id.episode_name));
        assertEquals(3, server.store.watches.get(1).sequence);
        // Each play counts: 101 after opening, 102 after the tap.
        assertEquals(102, ((Number) server.store.serie(11).get("playCount")).intValue());
    }
}
