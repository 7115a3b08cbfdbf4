/*
 * Tests the Mine page of the main screen against the stub server: its counters and reminder
 * badges, the daily sign-in, the pages its entries open, and the unread notice total. openMine
 * builds a new main screen, moves the pager to its last page and waits until the counters have
 * loaded. It keeps the controller in main so tests can pause and resume the screen, which makes
 * the page reload. Notices seeded through the store are what the unread total counts.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selneria.android.toys.fragment.MineFragment;
import com.selneria.android.toys.parent.NotifyFavoriteListFragment;
import com.selneria.android.toys.parent.NotifyMsgListFragment;
import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineFragmentTest extends MineTestBase {
    /**
     * Holds the controller of the most recently opened main screen; each openMine call replaces
     * it, so a test that opens two screens must keep the first one itself.
     */
    private ActivityController<MainFragmentActivity> main;

    /** The main screen with its Mine page showing. */
    private View openMine() throws Exception {
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.main_pager);
        // The Mine page is the pager's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                final View v = f.getView();
                // The upload counter starts with this prefix only after the server's answer
                // arrives, so the test uses it as the sign that the page has loaded.
                waitFor("the counters", () -> text(v, R.id.video_upload_count).startsWith("已发布"));
                return v;
            }
        }
        throw new AssertionError("no Mine page");
    }

    private void othersCommentAndLike() {
        // User 102 adds a type 1 notice with text and a type 2 notice without text on "501"; user
        // 101's page counts these as two unread notices.
        server.store.notice(user("102"), "501", 1, "搭得真好");
        server.store.notice(user("102"), "501", 2, null);
    }

    @Test
    public void showsCountersAndSignsInWithTheAnimation() throws Exception {
        signIn(user("101"), true);
        othersCommentAndLike();
        final View v = openMine();
        assertEquals("乐乐妈妈", text(v, R.id.tv_head));
        assertEquals(app().getString(R.string.normal_user), text(v, R.id.vip_tips));
        assertEquals("120", text(v, R.id.ji_fen_count));
        assertEquals("已发布2个视频", text(v, R.id.video_upload_count));
        assertEquals("0", text(v, R.id.buy_series_count));
        assertEquals("0", text(v, R.id.focus_user_count));
        assertEquals("2", text(v, R.id.notify_type_count));
        assertEquals(View.VISIBLE, v.findViewById(R.id.notify_remind).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.jifen_remind).getVisibility());
        assertEquals(app().getString(R.string.no_qian_dao), text(v, R.id.qian_dao_text));

        v.findViewById(R.id.qian_dao_layout).performClick();
        // The sign-in animation shows while the request runs and is hidden once it ends.
        assertEquals(View.VISIBLE, v.findViewById(R.id.qian_action).getVisibility());
        waitFor("the sign-in", () -> text(v, R.id.qian_dao_text).equals("已连续签到1天"));
        // One sign-in adds five points, taking the total from 120 to 125 on screen and on the
        // server, and adds one point record.
        assertEquals("125", text(v, R.id.ji_fen_count));
        assertEquals(View.GONE, v.findViewById(R.id.qian_action).getVisibility());
        assertEquals(125, user("101").integration);
        assertEquals(1, user("101").integrationRecords.size());

        // the points entry takes the 100 points bubble away for good and opens the points page
        v.findViewById(R.id.ji_fen_layout).performClick();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.jifen_remind).getVisibility());
        assertEquals(IntegrationActivity.class.getName(), next(main.get()).getComponent().getClassName());
        // Resuming reloads the counters, but the bubble must stay hidden, which shows that
        // dismissing it is kept.
        main.pause().resume();
        waitFor("the counters again", () -> text(v, R.id.ji_fen_count).equals("125"));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.jifen_remind).getVisibility());
    }

    @Test
    public void eachEntryOpensItsPage() throws Exception {
        signIn(user("101"), true);
        View v = openMine();
        // Each pair holds an entry's view id and the name extra of the BaseActivity page that
        // entry must start.
        int[][] entries = {{R.id.vip_layout, 1}, {R.id.play_layout, 3}, {R.id.buy_series_layout, 13},
                {R.id.parent_control_layout, 14}, {R.id.settings_layout, 15}, {R.id.focus_layout, 16},
                {R.id.favorite_layout, 17}, {R.id.notify__layout, 18}};
        for (int[] e : entries) {
            v.findViewById(e[0]).performClick();
            assertEquals(e[1], next(main.get()).getIntExtra("name", 0));
        }
        v.findViewById(R.id.personal_qzone_layout).performClick();
        assertEquals(PersonalQzoneActivity.class.getName(), next(main.get()).getComponent().getClassName());
        v.findViewById(R.id.reward__layout).performClick();
        Intent store = next(main.get());
        assertEquals(IntegrationStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(2, store.getIntExtra("type", 0));
    }

    @Test
    public void notLoggedInAsksToLogInAndDoesNotSign() throws Exception {
        signIn(user("102"), false);
        View v = openMine();
        assertEquals(app().getString(R.string.please_login), text(v, R.id.tv_head));
        // When not logged in, the sign-in, avatar and name entries each open the login page (name
        // 2), and no sign-in reaches the server.
        for (int id : new int[]{R.id.qian_dao_layout, R.id.img_head, R.id.user_name_layout}) {
            v.findViewById(id).performClick();
            assertEquals(2, next(main.get()).getIntExtra("name", 0));
        }
        assertNull(user("102").lastSignDate);
    }

    @Test
    public void signInCountsOnceADay() throws Exception {
        signIn(user("101"), true);
        final View first = openMine();
        ActivityController<MainFragmentActivity> firstMain = main;
        // A second main screen is opened before either screen signs in, so both believe today has
        // not been signed yet.
        final View second = openMine();
        first.findViewById(R.id.qian_dao_layout).performClick();
        waitFor("the first sign-in", () -> text(first, R.id.ji_fen_count).equals("125"));

        // the second page still thought today was not signed: the server refuses
        second.findViewById(R.id.qian_dao_layout).performClick();
        // The server refuses a second sign-in on the same day; the page shows this toast and keeps
        // its old count, and the server still has 125 points and one record.
        waitFor("the refusal", () -> "访问超时，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("120", text(second, R.id.ji_fen_count));
        assertEquals(125, user("101").integration);
        assertEquals(1, user("101").integrationRecords.size());

        // once the page knows, a click sends nothing
        firstMain.pause().resume();
        waitFor("the sign state", () -> text(first, R.id.qian_dao_tips).equals(app().getString(R.string.qian_dao_tips)));
        first.findViewById(R.id.qian_dao_layout).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.qian_action).getVisibility());
    }

    @Test
    public void unreadTotalDropsAfterARead() throws Exception {
        signIn(user("101"), true);
        othersCommentAndLike();
        final View v = openMine();
        assertEquals("2", text(v, R.id.notify_type_count));

        // Page 18 is the notices screen, with separate tab fragments for comments and likes.
        BaseActivity notices = openPage(18);
        View likes = tab(notices, NotifyFavoriteListFragment.class);
        row(list(tab(notices, NotifyMsgListFragment.class), R.id.list), 0).performClick();
        // Opening a comment row marks only that one notice as read on the server.
        waitFor("the read mark", () -> server.store.notices.get(0).read);
        assertFalse(server.store.notices.get(1).read);

        // The total is read again only when the screen resumes.
        main.pause().resume();
        waitFor("the new total", () -> text(v, R.id.notify_type_count).equals("1"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.notify_remind).getVisibility());

        row(list(likes, R.id.list), 0).performClick();
        waitFor("the second read mark", () -> server.store.notices.get(1).read);
        main.pause().resume();
        waitFor("no unread", () -> text(v, R.id.notify_type_count).equals("0"));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.notify_remind).getVisibility());
    }

    @Test
    public void unreadTotalCountsNoneForTypesTheAnswerLeavesOut() throws Exception {
        signIn(user("101"), true);
        othersCommentAndLike();
        final View v = openMine();
        assertEquals("2", text(v, R.id.notify_type_count));
        // a server that lists only the types with unread notices
        server.route("/message/notify/all/unread/count.do", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (int type : new int[]{1, 2, 4, 5}) {
                if (server.store.unread(me, type) > 0) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("messageType", type);
                    m.put("counts", server.store.unread(me, type));
                    list.add(m);
                }
            }
            return list;
        });
        // Once the like is read, type 2 drops out of the answer altogether, and the total must
        // fall from 2 to 1.
        server.store.notices.get(1).read = true;
        main.pause().resume();
        waitFor("the new total", () -> text(v, R.id.notify_type_count).equals("1"));
    }
}
