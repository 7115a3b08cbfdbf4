/*
 * Robolectric tests of the home screen's lists, run against a stub server whose store each test
 * seeds with videos, series, follows and cover files before it starts MainFragmentActivity. A test
 * signs in a profile, reaches a list through the fragments on the home pages, and waits for item
 * counts. It then pulls, scrolls or clicks, and checks row texts, started intents and saved
 * preferences. openAndReturn replays a detail screen's result after changing the store, so a row's
 * new play count can only come from a reload. The recommendation cursor is read from shared
 * preferences to show how far each profile has used up its new uploads.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selneria.android.toys.fragment.ToysFragments;
import com.selneria.android.toys.fragment.ToysRecommendationFragments;
import com.selneria.android.toys.fragment.UGCCategoryFragments;
import com.selneria.android.toys.fragment.UGCIndexCategoryFragments;
import com.selneria.android.toys.fragment.UGCRecommendationFragments;
import com.selneria.android.toys.player.FreePlayingActivity;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The lists of the home pages: recommendations, a category, the UGC pages and the following page. */
public class HomeListsTest extends HomeTestBase {

    /**
     * Takes the ToysRecommendationFragments child of the ToysFragments page and returns its list.
     * That list has the id R.id.list, while the other pages' lists use R.id.recycle_refresh.
     */
    private RefreshRecyclerView recommendations(MainFragmentActivity a) throws Exception {
        ToysRecommendationFragments rec = find(page(a, ToysFragments.class, -1), ToysRecommendationFragments.class);
        return list(rec, R.id.list);
    }

    /**
     * Selects the fourth category tab (index 3) once all four tabs exist, then returns the
     * UGCIndexCategoryFragments shown under ToysFragments. categoryPageListsItsVideosPaged
     * confirms that this tab carries categoryId "3".
     */
    private UGCIndexCategoryFragments showDolls(MainFragmentActivity a) throws Exception {
        final TabLayout tabs = (TabLayout) a.findViewById(R.id.sliding_tabs);
        waitFor("category tabs", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(3).select();
        // The condition is already true, so this wait only lets the tab selection's pending work
        // run before the fragment is looked up.
        waitFor("the page", () -> true);
        return find(page(a, ToysFragments.class, -1), UGCIndexCategoryFragments.class);
    }

    /**
     * Reads the per-profile int stored under "index_recomm_start_index&" plus the profile id, or
     * -1 when it was never written. For example, after one pull that brought four uploads for
     * profile 102, it reads 4.
     */
    private int cursor(int profileId) {
        return AppUtils.getIntSharedPreferences(app(), "index_recomm_start_index&" + profileId, -1);
    }

    /** Opens the item, the detail screen comes back after the video was played elsewhere too. */
    private void openAndReturn(Activity a, View clicked, Store.Video v, int requestCode) throws Exception {
        clicked.performClick();
        // Captures both the intent and its request code, so the result below can be sent back as
        // the answer to that exact launch.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent detail = started.intent;
        next(a);
        assertEquals(UploadVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(v.videoId, detail.getStringExtra("videoId"));
        assertEquals(requestCode, started.requestCode);
        // The play count changes only after the detail screen was started, so a row that later
        // shows 1234 must have been refreshed because of the result.
        v.playCount = 1234;
        // Sends RESULT_OK with the video id back to the activity, as if the detail screen had
        // finished.
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("videoId", v.videoId));
    }

    @Test
    public void recommendationsPageOnAndPullPutsNewUploadsOnTop() throws Exception {
        // Twelve uploads by profile 101 in category "1", dated the 10th to the 21st. Together with
        // the seeded recommendations they fill more than one page.
        for (int i = 0; i < 12; i++) {
            addVideo("101", "1", i, "2027-01-" + (10 + i) + " 10:00:00");
        }
        Store.Video oldest = server.store.videos.get("501");
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        final RefreshRecyclerView list = recommendations(a);
        // The first load shows 10 rows, and scrolling to the end raises the count to 16.
        waitFor("the first page", () -> count(list) == 10);
        assertEquals("恐龙探险", text(item(list, 0), R.id.video_desc));
        assertEquals("遥控小车过山坡", text(item(list, 1), R.id.video_desc));
        scrollToEnd(list);

        waitFor("the next page", () -> count(list) == 16);

        // A pull adds four of the new uploads (16 to 20) and puts the oldest on top. The cursor
        // for profile 102 therefore reads 4.
        pull(list);
        waitFor("the new uploads", () -> count(list) == 20);
        assertEquals(oldest.videoDescription, text(item(list, 0), R.id.video_desc));
        assertEquals(4, cursor(102));

        View first = item(list, 0);
        // Recommendation rows open their detail screen through the icon, with request code 1001.
        openAndReturn(a, first.findViewById(R.id.video_icon), oldest, 1001);
        waitFor("the play count", () -> text(first, R.id.play_count).contains("1234"));

        // Row 4 holds a series: it opens FreePlayingActivity with type 4 and serieId 11 instead of
        // the detail screen.
        final View serie = item(list, 4);
        serie.findViewById(R.id.video_icon).performClick();
        ShadowActivity.IntentForResult player = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FreePlayingActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(4, player.intent.getIntExtra("type", 0));
        assertEquals(11, player.intent.getIntExtra("serieId", 0));
        // The seeded series list is read reflectively so its first entry's play count can be
        // changed before the player's result arrives.
        List<Map<String, Object>> series = ReflectionHelpers.getField(server.store.seed, "series");
        series.get(0).put("playCount", 101);
        shadowOf(a).receiveResult(player.intent, Activity.RESULT_OK, new Intent().putExtra("videoId", "11"));
        waitFor("the series' play count", () -> text(serie, R.id.play_count).equals("101"));
    }

    @Test
    public void pullAfterAnUploadBringsTheUploadOnTop() throws Exception {
        signIn(user("102"), false);
        final RefreshRecyclerView list = recommendations(startMain());
        // Four rows before any pull; the first pull adds the three seeded uploads (7 rows).
        waitFor("the list", () -> count(list) == 4);
        pull(list);
        waitFor("the three uploads", () -> count(list) == 7);
        // An upload dated now arrives after those pulls, and the next pull still brings it to the
        // top (8 rows).
        Store.Video upload = addVideo("101", "1", 0, Store.now());
        pull(list);
        waitFor("the new upload", () -> count(list) == 8);
        assertEquals(upload.videoDescription, text(item(list, 0), R.id.video_desc));
    }

    @Test
    public void newUploadsCursorIsKeptPerProfileUntilUsedUp() throws Exception {
        // Three extra uploads plus the seeded three make six new ones for the pulls below.
        for (int i = 0; i < 3; i++) {
            addVideo("101", "1", 0, "2027-02-0" + (i + 1) + " 10:00:00");
        }
        signIn(user("102"), false);
        final MainFragmentActivity a = startMain();
        final RefreshRecyclerView list = recommendations(a);
        waitFor("the list", () -> count(list) == 7);
        pull(list);
        // Each pull brings at most four: 7 to 11, then the remaining two to 13, leaving the cursor
        // at 6.
        waitFor("four new", () -> count(list) == 11);
        pull(list);
        waitFor("the last two", () -> count(list) == 13);
        assertEquals(6, cursor(102));
        pull(list);
        // With the cursor used up, a pull shows this snackbar and adds no rows.
        waitFor("no more", () -> "暂时没有新的推荐了".equals(snackbar(a)));
        assertEquals(13, count(list));

        // A fresh activity for the same profile starts again from 7 rows, but the saved cursor of
        // 6 still means nothing new.
        final MainFragmentActivity again = startMain();
        final RefreshRecyclerView list2 = recommendations(again);
        waitFor("the list", () -> count(list2) == 7);
        pull(list2);
        waitFor("no more", () -> "暂时没有新的推荐了".equals(snackbar(again)));
        assertEquals(7, count(list2));

        // Profile 101 has its own cursor: its first pull brings four (cursor 4), while 102's stays
        // at 6.
        signIn(user("101"), false);
        final RefreshRecyclerView list3 = recommendations(startMain());
        waitFor("the list", () -> count(list3) == 7);
        pull(list3);
        waitFor("four new", () -> count(list3) == 11);
        assertEquals(4, cursor(101));
        assertEquals(6, cursor(102));
    }

    @Test
    public void categoryPageListsItsVideosPaged() throws Exception {
        Store.Video newest = null;
        // Twelve videos in category "3". newest ends as the last one added, dated the 21st, and is
        // expected in the first row.
        for (int i = 0; i < 12; i++) {
            newest = addVideo("101", "3", 0, "2027-03-" + (10 + i) + " 10:00:00");
        }
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        UGCIndexCategoryFragments dolls = showDolls(a);
        assertEquals("3", dolls.getArguments().getString("categoryId"));
        final RefreshRecyclerView list = list(dolls, R.id.recycle_refresh);
        // Category pages are paged like the recommendations: 10 rows first, then the remaining 2
        // after scrolling to the end.
        waitFor("the first page", () -> count(list) == 10);
        assertEquals(newest.videoDescription, text(item(list, 0), R.id.tv_player));
        scrollToEnd(list);
        waitFor("the next page", () -> count(list) == 12);

        View first = item(list, 0);
        // Category rows open the detail screen when the whole row is clicked, not just the cover.
        openAndReturn(a, first, newest, 1001);
        waitFor("the play count", () -> text(first, R.id.play_count).equals("1234"));
    }

    @Test
    public void ugcPagesLoadHotOnFirstRunAndTheCategoryWhenShown() throws Exception {
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        // Page index 1 is the hot list. On the first run it loads by itself and then writes 0
        // under "sp_first_to_kidstoys", whose default is 1.
        final RefreshRecyclerView hot = list(page(a, UGCCategoryFragments.class, 1), R.id.recycle_refresh);
        waitFor("the first run's hot list", () -> count(hot) == 3);
        assertEquals("遥控小车过山坡", text(item(hot, 0), R.id.tv_player));
        assertEquals(0, AppUtils.getIntSharedPreferences(a, "sp_first_to_kidstoys", 1));

        // Page index 2 is a category that stays empty until it is shown; showing it loads its 2
        // videos.
        final RefreshRecyclerView cars = list(page(a, UGCCategoryFragments.class, 2), R.id.recycle_refresh);
        assertEquals(0, count(cars));
        showPage(a, UGCCategoryFragments.class, 2);
        waitFor("the category list", () -> count(cars) == 2);
        assertEquals("小火车穿过隧道", text(item(cars, 0), R.id.tv_player));
        View first = item(cars, 0);
        // Videos opened from these pages use request code 1002, unlike the 1001 of the
        // recommendation and doll rows.
        openAndReturn(a, first, server.store.videos.get("503"), 1002);
        waitFor("the play count", () -> text(first, R.id.play_count).equals("1234"));
    }

    @Test
    public void followingPageReloadsAfterAFollow() throws Exception {
        // The flag is static and outlives a test, so it is cleared first; otherwise an earlier
        // value could satisfy the wait after the follow.
        MainFragmentActivity.isNeedRefreshNotice = false;
        // A new user follows nobody, so the following page shows its no_attention view.
        Store.User me = server.store.newUser();
        signIn(me, true);
        MainFragmentActivity a = startMain();
        UGCRecommendationFragments following = showPage(a, UGCRecommendationFragments.class, -1);
        final View empty = following.getView().findViewById(R.id.no_attention);
        final RefreshRecyclerView list = list(following, R.id.recycle_refresh);
        waitFor("nobody followed", () -> empty.getVisibility() == View.VISIBLE);

        // follow 乐乐妈妈 on her page
        Intent page = new Intent(a, PersonalQzoneActivity.class).putExtra("userId", "101")
                .putExtra("userName", "乐乐妈妈").putExtra("userHeadImgUrl", "");
        // Her page is built as its own activity from the same extras a row would pass; the follow
        // icon there updates the store and sets the refresh flag.
        PersonalQzoneActivity qzone = org.robolectric.Robolectric.buildActivity(PersonalQzoneActivity.class, page).setup().get();
        waitFor("her page", () -> true);
        qzone.findViewById(R.id.attention_icon).performClick();
        waitFor("the follow", () -> server.store.isFollowing(me.userId, "101") && MainFragmentActivity.isNeedRefreshNotice);

        // Leaving the following page and coming back makes it reload: it shows her two videos,
        // hides the empty view and clears the flag.
        showPage(a, ToysFragments.class, -1);
        showPage(a, UGCRecommendationFragments.class, -1);
        waitFor("her videos", () -> count(list) == 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertFalse(MainFragmentActivity.isNeedRefreshNotice);
    }

    @Test
    public void pullWorksAgainAfterAFailedAnswer() throws Exception {
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        final RefreshRecyclerView rec = recommendations(a);
        waitFor("the list", () -> count(rec) == 4);
        // The pull right after a failed answer must still load the three seeded uploads (4 to 7).
        pullAfterAFailure(rec);
        waitFor("the three uploads", () -> count(rec) == 7);

        final RefreshRecyclerView dolls = list(showDolls(a), R.id.recycle_refresh);
        // The doll category starts empty, so the wait is on every request being answered rather
        // than on a row count.
        waitFor("no dolls yet", this::allAnswered);
        addVideo("101", "3", 0, Store.now());
        pullAfterAFailure(dolls);
        waitFor("the new doll", () -> count(dolls) == 1);
    }

    /** A server answering within the 50 ms after which the lists show their spinner. */
    @Test
    public void answersWithinTheSpinnersDelayLeaveNoListSpinning() throws Exception {
        for (int i = 0; i < 12; i++) {
            addVideo("101", "3", i, "2027-03-" + (10 + i) + " 10:00:00");
        }
        signIn(user("102"), false);
        // Removes the answer hook that other tests set, so answers are not held back here.
        server.beforeAnswer = null;
        // The activity is built directly instead of through startMain, so only the answersAtOnce
        // calls move the work on.
        MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        answersAtOnce(1000);
        RefreshRecyclerView rec = recommendations(a);
        RefreshRecyclerView hot = list(page(a, UGCCategoryFragments.class, 1), R.id.recycle_refresh);
        RefreshRecyclerView following = list(page(a, UGCRecommendationFragments.class, -1), R.id.recycle_refresh);
        // A huge scroll reaches the end of the list at once and triggers the second page, hence 16
        // rows.
        rec.getRecyclerView().scrollBy(0, 100000);
        answersAtOnce(300);
        assertEquals(16, count(rec));
        ((TabLayout) a.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        answersAtOnce(300);
        RefreshRecyclerView dolls = list(find(page(a, ToysFragments.class, -1), UGCIndexCategoryFragments.class), R.id.recycle_refresh);
        // Every list, including the doll page selected above, must have rows and must not be left
        // refreshing.
        for (RefreshRecyclerView v : new RefreshRecyclerView[]{rec, hot, following, dolls}) {
            assertTrue(count(v) > 0);
            assertFalse(v.isRefreshing());
        }
    }

    /** Phone grids scrolled to the end and straight back: the covers asked for on the way down come late. */
    @Test
    public void coversComingLateStayOutOfRowsShowingOtherVideos() throws Exception {
        // A 64×192 PNG, three times taller than wide, stands in for the covers that arrive late.
        ByteArrayOutputStream tall = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 192, BufferedImage.TYPE_INT_RGB), "png", tall);
        Store.User me = server.store.newUser();
        Store.User other = server.store.newUser();
        // The signed-in user follows the other new user, so that user's uploads fill the following
        // page.
        server.store.follows.add(me.userId + ":" + other.userId);
        List<Map<String, Object>> series = ReflectionHelpers.getField(server.store.seed, "series");
        // each list ten of its own (a cover once loaded comes at once): six square covers, then four tall
        for (int i = 0; i < 10; i++) {
            // Each iteration copies the first seeded series with a new id and cover path. Copies
            // from the second iteration on are added to the seed.
            Map<String, Object> serie = new HashMap<>(series.get(0));
            serie.put("serieId", 20 + i);
            serie.put("imgUrl", "/files/serie_" + (20 + i) + ".png");
            if (i > 0) {
                series.add(serie);
            }
            // One cover per list for each iteration: the series, a recommendation upload, a
            // followed user's video and a category-"3" video. The dates fall as i grows.
            String[] covers = {(String) serie.get("imgUrl"), addVideo("101", "1", i < 6 ? 1000 : 500, Store.now()).imgUrl,
                    addVideo(other.userId, "1", 0, "2027-06-" + (20 - i) + " 10:00:00").imgUrl,
                    addVideo("101", "3", 0, "2027-07-" + (20 - i) + " 10:00:00").imgUrl};
            // The i >= 6 check makes this loop run only for the last four iterations, storing the
            // tall image under each of their four cover names.
            for (int j = 0; i >= 6 && j < covers.length; j++) {
                server.store.putFile(covers[j].substring("/files/".length()), tall.toByteArray(), "image/png");
            }
        }
        signIn(me, true);
        MainFragmentActivity a = startMain();
        // Every cover left on screen is expected at this square height, even when the late image
        // is tall.
        int square = a.getResources().getDimensionPixelSize(R.dimen.ITEM_NORMAL_SIZE);
        Fragment[] pages = {find(page(a, ToysFragments.class, -1), ToysRecommendationFragments.class),
                page(a, UGCCategoryFragments.class, 1), page(a, UGCRecommendationFragments.class, -1), showDolls(a)};
        for (Fragment f : pages) {
            boolean rec = f instanceof ToysRecommendationFragments;
            final RefreshRecyclerView list = list(f, rec ? R.id.list : R.id.recycle_refresh);
            waitFor("the list", () -> count(list) >= 10);
            RecyclerView rv = list.getRecyclerView();
            // Scrolling to the end and straight back means the covers requested on the way down
            // arrive after their rows show other videos.
            rv.scrollBy(0, 100000);
            rv.scrollBy(0, -100000);
            // The fragment keeps its cover heights in imageHeightMap; the wait lasts until at
            // least ten covers have been measured.
            final Map<String, Integer> heights = ReflectionHelpers.getField(f, "imageHeightMap");
            waitFor("the covers", () -> heights.size() >= 10);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View cover = rv.getChildAt(i).findViewById(rec ? R.id.video_icon : R.id.img_player);
                if (cover != null) {
                    assertEquals(f + " row " + i, square, cover.getLayoutParams().height);
                }
            }
        }
    }
}
