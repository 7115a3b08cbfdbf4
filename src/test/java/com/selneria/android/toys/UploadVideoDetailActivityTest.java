/*
 * Checks the video detail screens on phone and tablet layouts against the local server. open
 * builds a screen for a video id, hands its player a surface, and waits until the info, the list
 * and exactly one new play report are in. The helpers read views, click through comments, likes,
 * follows and sharing, and count what the server's store recorded. The tablet tests run under a
 * large-landscape qualifier and cover login prompts and the full-screen button. The last test
 * pages comments ten at a time and holds the store's lock to catch the list mid-reload.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selneria.android.toys.dialog.LoginDialog;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.android.toys.wxapi.WXEntryActivity;
import com.selneria.toys.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

public class UploadVideoDetailActivityTest extends ServerTest {

    /**
     * JUnit runs the base class's server start before this; the media info gives every source a
     * duration of 3,600,000 ms and no preparation delay.
     */
    @Before
    public void media() {
        // an hour long: the video never ends (and moves on to the next one) while a test waits
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** Opens the detail screen of a video and waits until its info, lists and play report are in. */
    private <T extends Activity> T open(Class<T> type, String videoId) throws Exception {
        // Read before opening, so the wait below can demand exactly one more play.
        final int plays = server.store.videos.get(videoId).playCount;
        final T a = Robolectric.buildActivity(type, new Intent().putExtra("videoId", videoId)).setup().get();
        waitFor("the video's info", () -> text(a, R.id.user_name).length() > 0);
        // the device gives the player its surface
        ((VideoSuperPlayer) a.findViewById(R.id.video)).onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        waitFor("the lists and the play report", () -> list(a).getAdapter().getItemCount() > 0
                && server.store.videos.get(videoId).playCount == plays + 1);
        return a;
    }

    private static RefreshRecyclerView list(Activity a) {
        return (RefreshRecyclerView) a.findViewById(R.id.list);
    }

    private static int imageRes(Activity a, int id) {
        // The like state is read from the resource id that the shown drawable was loaded from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void scrollToEnd(Activity a) throws Exception {
        list(a).getRecyclerView().scrollToPosition(0);
        // A condition that is true at once still idles the main looper for 100 ms, which gives the
        // jump to the top time to lay out before the scroll.
        waitFor("the top", () -> true);
        // 100000 pixels is more than any list here holds, so this reaches the bottom, where the
        // next page is asked for.
        list(a).getRecyclerView().scrollBy(0, 100000);
    }

    private void comment(Activity a, String content) {
        a.findViewById(R.id.comment_input_btn).performClick();
        // The comment button must open the input panel before anything is typed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_input_layout).getVisibility());
        ((EditText) a.findViewById(R.id.comment_input)).setText(content);
        a.findViewById(R.id.comment_send).performClick();
    }

    private int notices(String to, int type) {
        int n = 0;
        for (Store.Notice notice : server.store.notices) {
            // In these tests, type 1 is counted after a comment and type 2 after a like.
            if (notice.toUserId.equals(to) && notice.messageType == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void phoneDetailCommentsLikesAndFollows() throws Exception {
        app().setToken("seed-token-102", true);
        final UploadVideoDetailActivity a = open(UploadVideoDetailActivity.class, "501");
        assertEquals("乐乐妈妈", text(a, R.id.user_name));
        assertEquals("用积木搭一座城堡", text(a, R.id.video_desc));
        assertEquals("视频里的玩具 #积木城堡#", text(a, R.id.taobao_title));
        assertEquals("已关注", text(a, R.id.attention_title));
        // Recommendations may show anywhere on the page; the uploader's other videos must show
        // inside the in-page list.
        waitFor("recommendations and the uploader's videos", () -> shows(a.getWindow().getDecorView(), "小火车穿过隧道")
                && shows(a.findViewById(R.id.listview_inpage), "遥控小车过山坡"));

        // an empty comment is not sent; a written one shows in the list
        comment(a, "  ");
        // Runs the looper once, so an empty comment would have reached the store by now had it
        // been sent.
        waitFor("a moment", () -> true);
        assertTrue(server.store.comments.isEmpty());
        comment(a, "城堡好漂亮");
        waitFor("the comment in the list", () -> shows(list(a), "城堡好漂亮"));
        assertEquals("1", text(a, R.id.do_comments));
        assertEquals(1, notices("101", 1));

        a.findViewById(R.id.do_fav).performClick();
        // Each click on the like button toggles the like, and the icon resource reflects the state
        // the server answered with.
        waitFor("the like", () -> imageRes(a, R.id.do_fav) == R.drawable.praise_ok);
        assertTrue(server.store.isLiked("102", "501"));
        assertEquals(1, notices("101", 2));
        a.findViewById(R.id.do_fav).performClick();
        waitFor("the unlike", () -> imageRes(a, R.id.do_fav) == R.drawable.praise);
        assertFalse(server.store.isLiked("102", "501"));

        // unfollowing asks first; following doesn't
        a.findViewById(R.id.attention_title).performClick();
        // Unfollowing pops a question first; confirm clicks its positive button.
        confirm();
        waitFor("the unfollow", () -> "加关注".equals(text(a, R.id.attention_title)));
        assertFalse(server.store.isFollowing("102", "101"));
        // The icon follows too, without a question.
        a.findViewById(R.id.attention_icon).performClick();
        waitFor("the follow", () -> "已关注".equals(text(a, R.id.attention_title)));
        assertTrue(server.store.isFollowing("102", "101"));

        a.findViewById(R.id.user_name).performClick();
        Intent page = next(a);
        assertEquals(PersonalQzoneActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("101", page.getStringExtra("userId"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletDetailAsksForLoginFirst() throws Exception {
        // A new user with a token but no login; after the like below, isLogin must be true.
        Store.User me = server.store.newUser();
        app().setToken(me.token, true);
        final UploadVideoDetailActivityHD a = open(UploadVideoDetailActivityHD.class, "503");
        assertEquals("小火车迷", text(a, R.id.user_name));
        assertNotNull(a.findViewById(R.id.right_big));

        // a cancelled login does nothing
        a.findViewById(R.id.attention_title).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        login.findViewById(R.id.login_cancel).performClick();
        assertFalse(server.store.isFollowing(me.userId, "102"));

        // like: log in by mobile, then the like itself is done
        a.findViewById(R.id.do_fav).performClick();
        login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_mobile)).setText("13900000001");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the like after login", () -> imageRes(a, R.id.do_fav) == R.drawable.praise_ok);
        assertTrue(server.store.isLiked(me.userId, "503"));
        assertTrue(app().isLogin());

        // logged in: follow and comment go straight on
        a.findViewById(R.id.attention_title).performClick();
        waitFor("the follow", () -> server.store.isFollowing(me.userId, "102"));
        comment(a, "火车开得真快");
        waitFor("the comment in the list", () -> shows(list(a), "火车开得真快") && shows(list(a), "评论1"));
        // The latest dialog is still the one the like opened, so following and commenting raised
        // no new login prompt.
        assertEquals(login, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletFullScreenButtonWaitsForThePreparedVideo() throws Exception {
        app().setToken("seed-token-102", true);
        // each answer takes a second of the main looper's clock, as over a slow network
        server.beforeAnswer = () -> {
            // Robolectric's paused main-looper clock moves only when the looper is idled, so each
            // answer waits until waitFor has advanced it a full second; parkNanos rechecks every 2
            // ms.
            for (long until = SystemClock.uptimeMillis() + 1000; SystemClock.uptimeMillis() < until; ) {
                LockSupport.parkNanos(2000000);
            }
        };
        final UploadVideoDetailActivityHD a = Robolectric.buildActivity(UploadVideoDetailActivityHD.class,
                new Intent().putExtra("videoId", "501")).setup().get();
        waitFor("the video's info", () -> text(a, R.id.user_name).length() > 0);
        final VideoSuperPlayer video = (VideoSuperPlayer) a.findViewById(R.id.video);
        View button = video.findViewById(R.id.controller_expand);
        // Two clicks before the player is prepared must leave full screen off rather than toggle
        // it twice.
        button.performClick();
        button.performClick();
        assertFalse(video.isFullByUser());

        MediaPlayer player = ReflectionHelpers.getField(video, "mPlayer");
        // Gives the shadow player a 320x180 video size, matching the surface handed over next.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 180);
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        // prepared while the other answers (the uploader's videos too) are on their way
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlayStart());
        button.performClick();
        assertTrue(video.isFullByUser());
        button.performClick();
        assertFalse(video.isFullByUser());
    }

    @Test
    public void shareNeedsWeChat() throws Exception {
        app().setToken("seed-token-102", true);
        final UploadVideoDetailActivity a = open(UploadVideoDetailActivity.class, "501");
        a.findViewById(R.id.do_share).performClick();
        // Without the WeChat package installed, the share is refused with a toast and nothing
        // starts.
        assertEquals("未发现有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        installWeChat();
        a.findViewById(R.id.do_share).performClick();
        waitFor("the share screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = next(a);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        String url = share.getStringExtra("wx_url");
        // The share link goes to the server's share page with the video id and must not carry the
        // viewer's token.
        assertTrue(url.startsWith(server.base() + "/pages/share.html?videoCDN=") && url.contains("&videoId=501&")
                && !url.contains("seed-token-102"));
        assertEquals("用积木搭一座城堡 | 玩具宝盒", share.getStringExtra("wx_title"));
        // 15 * 1024 = 15,360 bytes is the thumbnail ceiling checked here.
        assertTrue(share.getByteArrayExtra("wx_thumb_data").length <= 15 * 1024);
    }

    @Test
    public void commentsComeTenAPage() throws Exception {
        // 23 comments on video 502 make three pages: 10, 10 and 3.
        for (int i = 1; i <= 23; i++) {
            Store.Comment c = new Store.Comment();
            c.videoId = "502";
            c.userId = "102";
            c.content = "评论内容" + i;
            c.commentTime = "2026-12-10 10:00:00";
            server.store.comments.add(c);
        }
        app().setToken("seed-token-102", true);
        final UploadVideoDetailActivity a = open(UploadVideoDetailActivity.class, "502");
        assertEquals("23", text(a, R.id.do_comments));
        // two recommendations, ten comments and the bottom space; pulling is on again after the load
        assertEquals(13, list(a).getAdapter().getItemCount());

        // Each scroll to the end adds a page: 13 + 10 = 23 rows, then 23 + 3 = 26.
        for (int total : new int[]{23, 26}) {
            scrollToEnd(a);
            waitFor(total + " rows", () -> list(a).getAdapter().getItemCount() == total);
        }
        scrollToEnd(a);
        // A third scroll finds nothing more and shows the last-page tip.
        waitFor("the last-page tip", () -> shows(a.getWindow().getDecorView(), "已经是最后一页了"));
        list(a).getRecyclerView().scrollToPosition(0);
        // With the list back at the top, the header's count of 23 and the 23rd comment are both on
        // screen.
        waitFor("the header", () -> shows(list(a), "评论23") && shows(list(a), "评论内容23"));

        // a comment reloads the list; the server holds its answers until the spinner shows:
        // pulling is off while the list loads and on again after
        comment(a, "第二十四条");
        // Polls under the store's lock until the server has saved the 24th comment.
        for (boolean saved = false; !saved; Thread.sleep(5)) {
            synchronized (server.store) {
                saved = server.store.comments.size() == 24;
            }
        }
        // While this thread holds the store's lock, the reload's answers wait, which keeps the
        // list in its refreshing state for both checks.
        synchronized (server.store) {
            waitFor("the reload", () -> list(a).isRefreshing());
            assertFalse(list(a).isEnabled());
        }
        waitFor("the reloaded list", () -> !list(a).isRefreshing() && "24".equals(text(a, R.id.do_comments)));
        assertTrue(list(a).isEnabled());
        // the page scrolls its comments up under the title 200 ms after a reload; back to the top
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list(a).getRecyclerView().scrollToPosition(0);
        waitFor("the new comment", () -> shows(list(a), "第二十四条"));
    }
}
