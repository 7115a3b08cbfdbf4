package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class FreePlayingActivityTest extends ServerTest {

    private KidsMindApplication app;

    @Before
    public void user102() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        app = (KidsMindApplication) RuntimeEnvironment.getApplication();
        app.setToken("seed-token-102", true);
    }

    /** Opens the player and waits until its episodes are listed and the first play is reported. */
    private FreePlayingActivity open(Intent intent, int episodes) throws Exception {
        FreePlayingActivity a = Robolectric.buildActivity(FreePlayingActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.episode_list);
        waitFor("the episodes", () -> list.getChildCount() == episodes);
        waitFor("the play report", () -> !server.store.watches.isEmpty());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tapEpisode(Activity a, int index) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.episode_list);
        list.getChildAt(index).findViewById(R.id.episode_num).performClick();
    }

    private static Intent serie(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), FreePlayingActivity.class)
                .putExtra("type", type).putExtra("serieId", 11);
    }

    @Test
    public void deepLinkPlaysTheSeriesAndReportsThePlay() throws Exception {
        KidsMindFragmentActivity splash = Robolectric.buildActivity(KidsMindFragmentActivity.class, new Intent()
                .putExtra("action", "serie").putExtra("serieId", 11).putExtra("sequence", 2)).setup().get();
        waitFor("the player", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        FreePlayingActivity a = open(next, 3);

        assertEquals("恐龙探险", text(a, R.id.serie_name));
        assertEquals("恐龙探险 第二集", text(a, R.id.episode_name));
        Store.Watch w = server.store.watches.get(0);
        assertEquals("102", w.userId);
        assertEquals(11, w.serieId);
        assertEquals(2, w.sequence);
        assertEquals(101, ((Number) server.store.serie(11).get("playCount")).intValue());

        // 画面就绪后播放器开始播放
        VideoSuperPlayer video = (VideoSuperPlayer) a.findViewById(R.id.video);
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        waitFor("playing", () -> MediaHelpSingle.isPlaying());
        assertTrue(video.getVideourl().endsWith("/files/episode_1102.mp4"));

        a.finish();
        assertEquals(KidsMindFragmentActivity.RESULT_MODEL_JUMP_BACK, shadowOf(a).getResultCode());
        shadowOf(splash).receiveResult(next, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void lockedEpisodeOpensTheBuyDialogAndStaysLockedAfterTheUnpaidAnswer() throws Exception {
        FreePlayingActivity a = open(serie(0), 3);
        TextView third = (TextView) ((RecyclerView) a.findViewById(R.id.episode_list)).getChildAt(2).findViewById(R.id.episode_num);
        assertEquals("3 付费", third.getText().toString());

        // 未登录：购买先去登录页
        tapEpisode(a, 2);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof BuySingleSerDialog);
        waitFor("the price", () -> ((TextView) buy.findViewById(R.id.serice_cost)).getText().length() > 0);
        assertEquals("恐龙探险", ((TextView) buy.findViewById(R.id.serice_name)).getText().toString());
        assertEquals("6元/部", ((TextView) buy.findViewById(R.id.serice_cost)).getText().toString());
        buy.findViewById(R.id.single_buy).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("name", 0));

        app.setLoginType(KidsMindApplication.LoginType.mobileLogin);
        buy.findViewById(R.id.single_buy).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PaymentDialog);
        assertEquals("￥6.00", ((TextView) pay.findViewById(R.id.pay_price)).getText().toString());
        pay.findViewById(R.id.pay_confirm).performClick();
        waitFor("the pay answer", () -> ((TextView) pay.findViewById(R.id.pay_result)).getText().toString().equals("支付未完成，订单未支付"));
        assertTrue(server.store.bought.isEmpty());

        // 仍然锁定：再点第三集又是购买框，播放的还是第一集
        tapEpisode(a, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuySingleSerDialog);
        assertFalse(ShadowDialog.getLatestDialog() == buy);
        assertEquals("恐龙探险 第一集", text(a, R.id.episode_name));
        assertEquals(1, server.store.watches.size());
        assertEquals(1, server.store.watches.get(0).sequence);
    }
}
