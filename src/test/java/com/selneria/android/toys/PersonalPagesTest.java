/*
 * Tests of the personal pages: PersonalQzoneActivity for a user's own page or another user's, plus
 * the fans and follows lists. open() builds the activity with a stored user's id, name and head
 * image as extras, or with no extras for the signed-in user's own page, and the token set through
 * app() decides who is signed in. Tests check counts, follow toggles with a confirm dialog,
 * reloads on a pull after an empty answer and paging of the fans list. One test checks that a
 * cover height arriving late is stored for its own video, not for the one its row now shows.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PersonalPagesTest extends ServerTest {

    /**
     * A null userId sets no extras, which is how the tests open the signed-in user's own page.
     */
    private <T extends Activity> T open(Class<T> c, String userId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (userId != null) {
            Store.User u = user(userId);
            i.putExtra("userId", userId).putExtra("userName", u.userName).putExtra("userHeadImgUrl", server.store.headImg(u));
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return ((RefreshRecyclerView) a.findViewById(R.id.list)).getRecyclerView();
    }

    /**
     * Follow keys are "follower:followed", so the new user follows the given id.
     */
    private Store.User follower(String of) {
        Store.User u = server.store.newUser();
        server.store.follows.add(u.userId + ":" + of);
        return u;
    }

    @Test
    public void ownPageShowsCountsUploadsAndOpensUserInfoAndDetail() throws Exception {
        app().setToken("seed-token-101", true);
        // With 502 marked unreviewed, 101's own page still lists both uploads, while 102 viewing
        // 101's page sees only one.
        server.store.videos.get("502").review = false;
        final PersonalQzoneActivity a = open(PersonalQzoneActivity.class, null);
        waitFor("my uploads", () -> list(a).getAdapter().getItemCount() == 2 && "1".equals(text(a, R.id.fensi_sum)));
        assertEquals("120积分", text(a, R.id.score_sum));
        assertEquals("2", text(a, R.id.upload_sum));
        assertEquals("0", text(a, R.id.focus_sum));
        assertEquals(View.GONE, a.findViewById(R.id.attention_title).getVisibility());

        // Tapping the head opens BaseActivity page 12.
        a.findViewById(R.id.tv_head).performClick();
        Intent info = next(a);
        assertEquals(BaseActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(12, info.getIntExtra("name", 0));

        row(list(a), 1).performClick();
        Intent detail = next(a);
        assertEquals("501", detail.getStringExtra("videoId"));
        // The play count changes on the server between the detail's start and its result. The
        // result naming 501 must refresh that row to 13.
        server.store.videos.get("501").playCount = 13;
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("videoId", "501"));
        waitFor("new play count", () -> "13".equals(text(row(list(a), 1), R.id.play_count)));
    }

    @Test
    public void otherPageFollowTogglesFansCount() throws Exception {
        app().setToken("seed-token-102", true);
        server.store.videos.get("502").review = false;
        final PersonalQzoneActivity a = open(PersonalQzoneActivity.class, "101");
        final TextView title = (TextView) a.findViewById(R.id.attention_title);
        // 102 follows 101 in the seed data, so the page starts with 已关注 and one fan.
        waitFor("following", () -> "已关注".equals(title.getText().toString()) && list(a).getAdapter().getItemCount() == 1);
        assertEquals("乐乐妈妈", text(a, R.id.tv_head));
        assertEquals("1", text(a, R.id.upload_sum));
        assertEquals("1", text(a, R.id.fensi_sum));

        // Unfollowing goes through the confirm dialog. The follow by attention_icon below needs
        // none, and each toggle moves the fans count by one.
        title.performClick();
        confirm();
        waitFor("unfollowed", () -> "加关注".equals(title.getText().toString()));
        assertEquals("0", text(a, R.id.fensi_sum));
        assertFalse(server.store.isFollowing("102", "101"));

        a.findViewById(R.id.attention_icon).performClick();
        waitFor("followed", () -> "已关注".equals(title.getText().toString()));
        assertEquals("1", text(a, R.id.fensi_sum));
        assertTrue(server.store.isFollowing("102", "101"));

        a.findViewById(R.id.fensi_action).performClick();
        Intent fans = next(a);
        assertEquals(VideoFansListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("101", fans.getStringExtra("userId"));
    }

    @Test
    public void aPullAfterAnEmptyAnswerStillReloads() throws Exception {
        Store.User me = server.store.newUser();
        app().setToken(me.token, true);
        // A brand-new user's own page, fans list and follows list all start empty.
        final List<Activity> pages = Arrays.asList(open(PersonalQzoneActivity.class, null),
                open(VideoFansListActivity.class, null), open(VideoFocusListActivity.class, null));
        for (Activity a : pages) {
            waitFor("the first answer", this::allAnswered);
            pull((RefreshRecyclerView) a.findViewById(R.id.list));
            waitFor("an empty answer to the pull", this::allAnswered);
        }
        // Giving the user video 501 and a follow in each direction with 101 puts one row on each
        // page. A pull must load that row although the last answer to the same list was empty.
        server.store.videos.get("501").userId = me.userId;
        server.store.follows.add("101:" + me.userId);
        server.store.follows.add(me.userId + ":101");
        for (final Activity a : pages) {
            pull((RefreshRecyclerView) a.findViewById(R.id.list));
            waitFor("the new row", () -> list(a).getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void aLateCoverLeavesARowNowShowingAnotherVideoAlone() throws Exception {
        app().setToken("seed-token-101", true);
        server.store.videos.get("502").review = false;
        // A 64x32 cover is twice as wide as it is high. The test expects 501's stored height to
        // become half of 502's.
        BufferedImage wide = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(wide, "png", png);
        server.store.putFile("wide_501.png", png.toByteArray(), null);
        final PersonalQzoneActivity a = open(PersonalQzoneActivity.class, null);
        // imageHeightMap holds one cover height per video id.
        final Map<String, Integer> heights = ReflectionHelpers.getField(a, "imageHeightMap");
        waitFor("both covers", () -> heights.size() == 2);

        // a row asks for 501's new (wide) cover, then shows 502 before the cover comes
        List<?> items = ReflectionHelpers.getField(a, "mList");
        // mList item 1 is video 501. It gets the wide cover's URL, and its stored height is
        // dropped so the cover is loaded again.
        ReflectionHelpers.setField(items.get(1), "imgUrlA", server.base() + "/files/wide_501.png");
        heights.remove("501");
        RecyclerView.Adapter adapter = ReflectionHelpers.getField(a, "mAdapter");
        // A single holder is bound to 501 and at once rebound to 502, so 501's cover arrives while
        // the holder shows 502. The height must be stored under 501, and the holder must keep
        // 502's height.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list(a), 0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        waitFor("501's cover", () -> heights.containsKey("501"));
        assertEquals(heights.get("502") / 2, (int) heights.get("501"));
        assertEquals((int) heights.get("502"), row.itemView.findViewById(R.id.img_player).getLayoutParams().height);
    }

    @Test
    public void fansListPagesAndOpensAFansPage() throws Exception {
        app().setToken("seed-token-101", true);
        // Eleven new followers plus the seeded fan 102 give 12 fans: a first page of 10, then 2,
        // then the last-page tip.
        for (int i = 0; i < 11; i++) {
            follower("101");
        }
        final VideoFansListActivity a = open(VideoFansListActivity.class, null);
        waitFor("first page", () -> list(a).getAdapter().getItemCount() == 10);
        list(a).scrollBy(0, 100000);
        waitFor("second page", () -> list(a).getAdapter().getItemCount() == 12);
        list(a).scrollBy(0, 100000);
        waitFor("last page tip", () -> shows(a.getWindow().getDecorView(), a.getString(R.string.is_last_page)));
        assertEquals(12, list(a).getAdapter().getItemCount());

        // Row 0 opens that fan's own page with their id and name, and the fan must be one of 101's
        // followers.
        row(list(a), 0).performClick();
        Intent page = next(a);
        assertEquals(PersonalQzoneActivity.class.getName(), page.getComponent().getClassName());
        Store.User last = user(page.getStringExtra("userId"));
        assertEquals(last.userName, page.getStringExtra("userName"));
        assertTrue(server.store.isFollowing(last.userId, "101"));
    }

    @Test
    public void myFollowsUnfollowWithConfirmAndOthersHaveNoButton() throws Exception {
        Store.User me = server.store.newUser();
        app().setToken(me.token, true);
        server.store.follows.add(me.userId + ":101");
        server.store.follows.add(me.userId + ":102");
        final VideoFocusListActivity a = open(VideoFocusListActivity.class, null);
        waitFor("my follows", () -> list(a).getAdapter().getItemCount() == 2);
        // Row 0 is 102, although the follow of 101 was added first.
        assertEquals("小火车迷", text(row(list(a), 0), R.id.tv_player));

        row(list(a), 0).findViewById(R.id.unfocus_action).performClick();
        confirm();
        waitFor("unfollowed", () -> list(a).getAdapter().getItemCount() == 1);
        assertFalse(server.store.isFollowing(me.userId, "102"));
        assertTrue(server.store.isFollowing(me.userId, "101"));

        // With a userId extra, even the signed-in user's own, the follows list hides
        // unfocus_action on its rows.
        final VideoFocusListActivity other = open(VideoFocusListActivity.class, me.userId);
        waitFor("their follows", () -> list(other).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, row(list(other), 0).findViewById(R.id.unfocus_action).getVisibility());
    }
}
