/*
 * Tests of NoticeFragments inside MainFragmentActivity: a strip of followed users followed by
 * recommended ones, and a list of the chosen user's videos. Most tests sign in a new user who
 * follows 101, then check the strip order, the recommend badges and the choice kept in shared
 * preferences. They also check inline play with a full-screen round trip through an activity
 * result, along with the like, profile, share and detail actions. The remaining tests cover pulls
 * after a failure or an empty answer, and rows that are rebound after a scroll on a tablet layout.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selneria.android.toys.fragment.NoticeFragments;
import com.selneria.android.toys.textureview.MediaHelpSingle;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.android.toys.wxapi.WXEntryActivity;
import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The notice feed: the strip of people I follow and the chosen one's videos. */
public class NoticeFragmentsTest extends HomeTestBase {

    private NoticeFragments notices(MainFragmentActivity a) throws Exception {
        return showPage(a, NoticeFragments.class, -1);
    }

    /**
     * A fresh user who follows only 101, so the strip shows 101 first and one recommended user
     * after her.
     */
    private Store.User followerOf101() throws Exception {
        Store.User me = server.store.newUser();
        server.store.follows.add(me.userId + ":101");
        signIn(me, true);
        return me;
    }

    @Test
    public void stripOfFollowedAndRecommendedUsersWithTheChoiceRemembered() throws Exception {
        followerOf101();
        MainFragmentActivity a = startMain();
        NoticeFragments nf = notices(a);
        final RefreshRecyclerView strip = list(nf, R.id.listview_notice_user);
        final RefreshRecyclerView videos = list(nf, R.id.notice_video_list);
        // Strip item 0 is the followed 101 and carries no recommend logo. Item 1 is the
        // recommended 102 and shows one. 101's two videos load without a tap.
        waitFor("the strip", () -> count(strip) == 2);
        assertEquals("乐乐妈妈", text(item(strip, 0), R.id.user_name));
        assertEquals(View.GONE, item(strip, 0).findViewById(R.id.user_recomm_logo).getVisibility());
        assertEquals(View.VISIBLE, item(strip, 1).findViewById(R.id.user_recomm_logo).getVisibility());
        waitFor("her videos", () -> count(videos) == 2);

        // Choosing 102 loads his one video and stores his id under notice_list_user_id_record.
        item(strip, 1).performClick();
        waitFor("his videos", () -> count(videos) == 1);
        assertEquals("小火车穿过隧道", text(item(videos, 0), R.id.video_desc));
        assertEquals("102", AppUtils.getStringSharedPreferences(a, "notice_list_user_id_record", ""));

        // the last chosen comes first next time
        MainFragmentActivity b = startMain();
        // A new main activity puts the stored 102 first and loads his single video straight away.
        NoticeFragments nf2 = notices(b);
        final RefreshRecyclerView strip2 = list(nf2, R.id.listview_notice_user);
        final RefreshRecyclerView videos2 = list(nf2, R.id.notice_video_list);
        waitFor("the strip", () -> count(strip2) == 2 && count(videos2) == 1);
        assertEquals("小火车迷", text(item(strip2, 0), R.id.user_name));

        // the poster opens the mall of the config
        nf2.getView().findViewById(R.id.poster_action_img).performClick();
        assertTrue(next(b).getStringExtra("shopping_url").endsWith("/pages/shop.html"));
    }

    @Test
    public void videoPlaysGoesFullScreenAndResumesThenLikeCommentsAndPage() throws Exception {
        // Every media source reports a 60000 ms duration with no preparation delay, so the inline
        // player can prepare in the test.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Store.User me = followerOf101();
        MainFragmentActivity a = startMain();
        NoticeFragments nf = notices(a);
        final RefreshRecyclerView videos = list(nf, R.id.notice_video_list);
        waitFor("her videos", () -> count(videos) == 2);
        final Store.Video v = server.store.videos.get("502");
        final View row = item(videos, 0);
        assertEquals(v.videoDescription, text(row, R.id.video_desc));

        // playCount is read before the tap so the report of exactly one play can be checked.
        final int plays = v.playCount;
        row.findViewById(R.id.play_btn).performClick();
        // the system gives the inline player its surface
        ((VideoSuperPlayer) row.findViewById(R.id.video)).onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 200);
        waitFor("the play reported", () -> v.playCount == plays + 1 && MediaHelpSingle.isPlaying());
        // Expanding starts the full-screen player for a result under SMALL_PLAY_RESULT_CODE. Its
        // result carries position 5000 and isPlaying false, and the inline player takes both back.
        row.findViewById(R.id.controller_expand).performClick();
        ShadowActivity.IntentForResult full = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UgcVideoFullSingleMediaPlayerActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(NoticeFragments.SMALL_PLAY_RESULT_CODE, full.requestCode);
        shadowOf(a).receiveResult(full.intent, Activity.RESULT_OK, new Intent().putExtra("position", 5000).putExtra("isPlaying", false));
        waitFor("the resume", () -> true);
        assertEquals(5000, MediaHelpSingle.getInstance().getCurrentPosition());
        assertFalse(MediaHelpSingle.isPlaying());

        row.findViewById(R.id.do_fav).performClick();
        waitFor("the like", () -> server.store.isLiked(me.userId, "502"));
        waitFor("the tip", () -> "点赞成功".equals(snackbar(a)));

        row.findViewById(R.id.user_icon).performClick();
        ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PersonalQzoneActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("101", page.intent.getStringExtra("userId"));

        // WeChat is installed, and the intents started so far are drained, so the next started
        // activity is the one the share opens.
        installWeChat();
        while (next(a) != null) {
            // the screens opened above
        }
        row.findViewById(R.id.do_share).performClick();
        waitFor("the share", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = next(a);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("wx_url").contains("videoId=502"));

        // after the detail screen the feed reloads: her video she deleted meanwhile is gone
        row.findViewById(R.id.do_comments_layout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("502", detail.intent.getStringExtra("videoId"));
        // 501 is removed between the detail's start and its result. The result must then trigger a
        // reload that drops the list to one row.
        server.store.videos.remove("501");
        shadowOf(a).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("videoId", "502"));
        waitFor("the reload", () -> count(videos) == 1);
    }

    @Test
    public void pullWorksAgainAfterAFailureOrNoVideosAndAFeedOfNobodyStaysEmpty() throws Exception {
        // The user follows only another new user who has no videos, so the feed starts empty.
        Store.User me = server.store.newUser();
        Store.User quiet = server.store.newUser();
        server.store.follows.add(me.userId + ":" + quiet.userId);
        signIn(me, true);
        final RefreshRecyclerView videos = list(notices(startMain()), R.id.notice_video_list);
        waitFor("the feed", this::allAnswered);
        // After a failed pull and then an empty answer, a plain pull must still go out and bring
        // in the one new video.
        pullAfterAFailure(videos);
        waitFor("still no videos", this::allAnswered);
        addVideo(quiet.userId, "1", 0, Store.now());
        pull(videos);
        waitFor("the new video", () -> count(videos) == 1);

        // nobody followed, nobody to recommend
        server.store.videos.clear();
        signIn(server.store.newUser(), true);
        NoticeFragments nf = notices(startMain());
        waitFor("the empty feed", this::allAnswered);
        assertEquals(0, count(list(nf, R.id.listview_notice_user)));
        assertFalse(list(nf, R.id.notice_video_list).isRefreshing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletRowsGivenAPlayerAfterAScrollActOnTheirOwnVideo() throws Exception {
        followerOf101();
        // Eight more videos for 101, dated 2027-04-10 to 2027-04-17, give ten together with her
        // two seeded ones, which is enough to scroll.
        for (int i = 0; i < 8; i++) {
            addVideo("101", "1", 0, "2027-04-1" + i + " 10:00:00");
        }
        MainFragmentActivity a = startMain();
        final RefreshRecyclerView videos = list(notices(a), R.id.notice_video_list);
        waitFor("her videos", () -> count(videos) == 10);
        final RecyclerView rv = videos.getRecyclerView();
        // After the scroll, rows are bound again to other positions. For each visible row with a
        // comments button, the detail it opens must be for the video whose description the row
        // shows.
        rv.smoothScrollBy(0, 1500);
        waitFor("the scroll", () -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        int checked = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.findViewById(R.id.do_comments_layout) != null) {
                row.findViewById(R.id.do_comments_layout).performClick();
                String videoId = shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("videoId");
                assertEquals(text(row, R.id.video_desc), server.store.videos.get(videoId).videoDescription);
                checked++;
            }
        }
        // At least one row must have been checked, so an empty screen cannot pass.
        assertTrue(checked > 0);
    }
}
