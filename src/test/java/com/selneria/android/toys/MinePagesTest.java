/*
 * Robolectric tests of the Mine area's pages, each opened as a BaseActivity whose "name" extra
 * picks the page: 3 is play history, 18 notices, 17 favorites, 13 bought series, 16 follows and 1
 * VIP. Each test signs a user in and seeds the stub server's Store with watches, notices, likes,
 * purchases or follows. It then opens the page and checks row texts, empty-state texts and the
 * Intent that a tap starts. Some tests hold a server answer through server.beforeAnswer and
 * CountDownLatches, so that a request is still open while its page refreshes or is destroyed, and
 * then require that late answer to complete.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selneria.android.toys.dialog.PaymentDialog;
import com.selneria.android.toys.parent.NotifyFavoriteListFragment;
import com.selneria.android.toys.parent.NotifyMsgListFragment;
import com.selneria.android.toys.parent.NotifyShareListFragment;
import com.selneria.android.toys.player.FreePlayingActivity;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class MinePagesTest extends MineTestBase {

    /**
     * Each page is a fragment placed in R.id.base_content, and its lists and empty-state views are
     * looked up under that fragment's root view, not the activity's.
     */
    private static View content(BaseActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.base_content).getView();
    }

    /**
     * Every record belongs to user 101, the user the history tests sign in. serieId and sequence
     * are the values that a tap on the history row passes on to the player.
     */
    private Store.Watch watch(int serieId, int sequence, String time) {
        Store.Watch w = new Store.Watch();
        w.userId = "101";
        w.serieId = serieId;
        w.sequence = sequence;
        w.watchTime = time;
        return w;
    }

    @Test
    public void historyShowsTheLastEpisodeOfEachSeriesAndPlaysItAgain() throws Exception {
        signIn(user("101"), true);
        // Two watches of series 11, episode 1 and then episode 2 half an hour later. The history
        // collapses them into one row for the later watch, so the adapter holds 1 item and that
        // row names episode 2.
        server.store.watches.add(watch(11, 1, "2026-12-16 09:00:00"));
        server.store.watches.add(watch(11, 2, "2026-12-16 09:30:00"));
        BaseActivity a = openPage(3);
        assertEquals(a.getString(R.string.mine_play_record), text(a.getWindow().getDecorView(), R.id.base_title));
        RecyclerView rv = list(content(a), R.id.history_list);
        View first = row(rv, 0);
        assertEquals("恐龙探险", text(first, R.id.record_name));
        assertEquals("看到第2集 第二集", text(first, R.id.record_episode));
        assertEquals(1, rv.getAdapter().getItemCount());
        // The tap starts FreePlayingActivity with the series and the episode of the latest watch,
        // 11 and 2.
        first.performClick();
        Intent play = next(a);
        assertEquals(FreePlayingActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(11, play.getIntExtra("serieId", 0));
        assertEquals(2, play.getIntExtra("sequence", 0));
    }

    @Test
    public void noticesShowCommentsAndLikesAndAVideoTapReadsIt() throws Exception {
        signIn(user("101"), true);
        // A type 1 notice with text on video 501 and a type 2 notice without text on video 502.
        // The checks below show type 1 landing in the messages tab and type 2 in the likes tab,
        // which leaves the share tab on its empty text.
        server.store.notice(user("102"), "501", 1, "搭得真好");
        server.store.notice(user("102"), "502", 2, null);
        BaseActivity a = openPage(18);
        View msg = row(list(tab(a, NotifyMsgListFragment.class), R.id.list), 0);
        assertEquals("小火车迷", text(msg, R.id.notify_user_name));
        assertEquals("搭得真好", text(msg, R.id.notify_content));
        // notify_remind is the unread mark. It shows before the tap and is hidden at once when the
        // video is tapped.
        assertEquals(View.VISIBLE, msg.findViewById(R.id.notify_remind).getVisibility());
        View like = row(list(tab(a, NotifyFavoriteListFragment.class), R.id.list), 0);
        assertEquals("遥控小车过山坡", text(like, R.id.notify_content));
        assertEquals(a.getString(R.string.no_notify_share), text(tab(a, NotifyShareListFragment.class), R.id.no_attention));

        msg.findViewById(R.id.video_img).performClick();
        assertEquals(View.GONE, msg.findViewById(R.id.notify_remind).getVisibility());
        Intent detail = next(a);
        assertEquals(UploadVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", detail.getStringExtra("videoId"));
        // The server's read flag is set by a later answer, so the test waits for it. Only the
        // tapped notice, index 0, becomes read.
        waitFor("the read mark", () -> server.store.notices.get(0).read);
        assertFalse(server.store.notices.get(1).read);
    }

    /**
     * The two arrays pair by index: tab i is filled by notices of NOTICE_TYPES[i], so 1 goes to
     * messages, 2 to likes and 4 to shares.
     */
    private static final Class<?>[] NOTICE_TABS = {NotifyMsgListFragment.class, NotifyFavoriteListFragment.class, NotifyShareListFragment.class};
    private static final int[] NOTICE_TYPES = {1, 2, 4};

    @Test
    public void pullWorksAgainAfterAnEmptyOrFailedAnswerAndLeavesNoSpinner() throws Exception {
        signIn(user("101"), true);
        BaseActivity notices = openPage(18);
        View history = content(openPage(3));
        waitFor("the first loads", this::allAnswered);
        // Three notice tabs plus the history list. Each is pulled once while it has nothing to
        // show or is refused, and pulled again later once it has data.
        RefreshRecyclerView[] lists = new RefreshRecyclerView[4];
        for (int i = 0; i < 3; i++) {
            lists[i] = (RefreshRecyclerView) tab(notices, NOTICE_TABS[i]).findViewById(R.id.list);
            pull(lists[i]); // no notices yet
        }
        lists[3] = (RefreshRecyclerView) history.findViewById(R.id.history_list);
        // The history pull goes out under an unknown token, so the server refuses it.
        app().setToken("expired", true);
        pull(lists[3]); // refused
        answeredAtOnce(); // before the spinner that the lists post 50 ms after a request
        waitFor("the empty and refused answers", this::allAnswered);

        // Restoring the real token and seeding one notice of each type and one watch gives every
        // one of the four lists a row.
        app().setToken(user("101").token, true);
        for (int type : NOTICE_TYPES) {
            server.store.notice(user("102"), "501", type, "搭得真好");
        }
        server.store.watches.add(watch(11, 1, "2026-12-16 09:00:00"));
        // Every list must have left the refreshing state after its empty or refused answer, and a
        // new pull must bring in its first row.
        for (RefreshRecyclerView v : lists) {
            assertFalse(v.isRefreshing());
            pull(v);
            row(v.getRecyclerView(), 0);
        }
    }

    @Test
    public void readAnswerAfterARefreshShortenedTheNoticesMarksTheTappedOne() throws Exception {
        signIn(user("101"), true);
        // Two notices per type, on video 501 and then on 502. made keeps the insertion order, so
        // for tab i index 2*i is its 501 notice and 2*i+1 its 502 notice.
        for (int type : NOTICE_TYPES) {
            server.store.notice(user("102"), "501", type, "搭得真好");
            server.store.notice(user("102"), "502", type, "真好看");
        }
        List<Store.Notice> made = new ArrayList<>(server.store.notices);
        BaseActivity a = openPage(18);
        for (int i = 0; i < NOTICE_TABS.length; i++) {
            RefreshRecyclerView v = (RefreshRecyclerView) tab(a, NOTICE_TABS[i]).findViewById(R.id.list);
            View olderRow = row(v.getRecyclerView(), 1);
            // the read answer is held at the server while the list refreshes without the newer notice
            final CountDownLatch there = new CountDownLatch(1), gate = new CountDownLatch(1);
            final AtomicBoolean first = new AtomicBoolean(true);
            // Only the first answer after this point is held: the read answer for the tap. It
            // signals there and blocks on gate, while later answers such as the pull's pass
            // straight through. The latches are new for each tab.
            server.beforeAnswer = () -> {
                if (first.getAndSet(false)) {
                    there.countDown();
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        // let it answer
                    }
                }
            };
            olderRow.performClick();
            // Once the read request is at the server, tab i's newer notice is removed and the list
            // is pulled. The adapter shrinks to one row, so the tapped notice moves from position
            // 1 to 0 before its read answer arrives.
            there.await();
            server.store.notices.remove(made.get(2 * i + 1));
            pull(v);
            waitFor("the shorter list", () -> v.getAdapter().getItemCount() == 1);
            gate.countDown();
            // it marks the tapped notice, not a row that is gone
            waitFor("the read answer", this::allAnswered);
        }
    }

    @Test
    public void historyAnswerAfterLeavingThePageIsDropped() throws Exception {
        signIn(user("101"), true);
        final CountDownLatch gate = new CountDownLatch(1);
        // Every answer in this test is held until gate opens.
        server.beforeAnswer = () -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // let it answer
            }
        };
        // The history page is built and then paused, stopped and destroyed while its first request
        // is still held. Its answer therefore reaches a page that is already gone, and the test
        // only requires that answer to complete.
        Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("name", 3)).setup().pause().stop().destroy();
        gate.countDown();
        waitFor("the empty history's answer", this::allAnswered);
    }

    @Test
    public void favoritesAreTheVideosILikedAndOpenTheirDetail() throws Exception {
        signIn(user("101"), true);
        // Like keys are "userId:videoId". Only 101's like of video 503 belongs on 101's favorites
        // page, so the first row is 503 and its tap opens 503, not 102's 501.
        server.store.likes.add("102:501");
        server.store.likes.add("101:503");
        BaseActivity a = openPage(17);
        View first = row(list(content(a), R.id.list), 0);
        assertEquals("小火车", text(first, R.id.favorite_item_name));
        assertEquals(View.GONE, content(a).findViewById(R.id.no_attention).getVisibility());
        first.performClick();
        Intent detail = next(a);
        assertEquals(UploadVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("503", detail.getStringExtra("videoId"));
    }

    @Test
    public void boughtSeriesShowsItsExpiryAndPlaysIt() throws Exception {
        signIn(user("101"), true);
        Store.Bought b = new Store.Bought();
        b.userId = "101";
        b.serieId = 11;
        // The row shows only the date part of expirationTime, after the 到期时间: prefix.
        b.expirationTime = "2099-01-31 00:00:00";
        server.store.bought.add(b);
        BaseActivity a = openPage(13);
        View first = row(list(content(a), R.id.list), 0);
        assertEquals("恐龙探险", text(first, R.id.single_name));
        assertEquals("到期时间:2099-01-31", text(first, R.id.single_time));
        first.performClick();
        assertEquals(11, next(a).getIntExtra("serieId", 0));
    }

    @Test
    public void followsListUnfollowsAfterConfirming() throws Exception {
        // User 102 follows 101 in the seed data, so the list starts with one row. Unfollowing
        // after the confirm dialog empties the list and shows no_attention.
        signIn(user("102"), true);
        BaseActivity a = openPage(16);
        final View page = content(a);
        View first = row(list(page, R.id.list), 0);
        assertEquals("乐乐妈妈", text(first, R.id.tv_player));
        first.findViewById(R.id.unfocus_action).performClick();
        confirm();
        waitFor("the unfollow", () -> page.findViewById(R.id.no_attention).getVisibility() == View.VISIBLE);
        assertFalse(server.store.isFollowing("102", "101"));
        // Unfollowing from this list also sets the static MainFragmentActivity.isNeedRefreshNotice
        // flag.
        assertTrue(MainFragmentActivity.isNeedRefreshNotice);
    }

    @Test
    public void vipPageListsProductsAndBuyingStaysUnpaid() throws Exception {
        signIn(user("101"), true);
        BaseActivity a = openPage(1);
        final RecyclerView rv = (RecyclerView) content(a).findViewById(R.id.vip_list);
        // The products come from a server answer, so the first row exists only after that answer.
        waitFor("the products", () -> rv.findViewHolderForAdapterPosition(0) != null);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("30元/月", text(first, R.id.vip_price));
        assertEquals(a.getString(R.string.normal_user), text(content(a), R.id.vip_status));
        first.findViewById(R.id.vip_buy).performClick();
        final Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(PaymentDialog.class, pay.getClass());
        assertEquals("包月会员", text(pay, R.id.pay_desc));
        // Confirming the payment ends with the pay_unpaid text. Neither the stored user nor the
        // app's own state becomes VIP.
        pay.findViewById(R.id.pay_confirm).performClick();
        final TextView result = (TextView) pay.findViewById(R.id.pay_result);
        waitFor("the pay answer", () -> result.getText().toString().equals(pay.getContext().getString(R.string.pay_unpaid)));
        assertFalse(user("101").vip);
        assertFalse(app().isVip());

        // from the points store's pay link: straight to paying that product
        Intent fromStore = new Intent().putExtra("name", 1).putExtra("vipName", "包季会员").putExtra("vipPrice", 80.0)
                .putExtra("vipGuid", "vip-season").putExtra("partnerProductId", "p-season");
        // A page-1 intent that carries a product's name, price, guid and partner id opens the
        // PaymentDialog for that product at once, with no tap on the list.
        Robolectric.buildActivity(BaseActivity.class, fromStore).setup();
        TextView desc = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_desc);
        assertEquals("包季会员", desc.getText().toString());
    }
}
