package com.selneria.android.toys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.toys.stub.Store;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * What the home page tests share: videos on the server, the main screen and its lists.
 */
public abstract class HomeTestBase extends ServerTest {

    /** A published video uploaded by the user; a later time is a newer upload. */
    protected Store.Video addVideo(String userId, String categoryId, int playCount, String time) {
        Store.Video v = new Store.Video();
        v.videoId = server.store.newId();
        v.userId = userId;
        v.videoName = "视频" + v.videoId;
        v.videoDescription = "描述" + v.videoId;
        v.imgUrl = "/files/cover_" + v.videoId + ".png";
        v.videoUrl = "/files/video_" + v.videoId + ".mp4";
        v.categoryId = categoryId;
        v.playCount = playCount;
        v.createTime = time;
        server.store.videos.put(v.videoId, v);
        return v;
    }

    protected MainFragmentActivity startMain() throws Exception {
        server.beforeAnswer = HomeTestBase::networkDelay;
        MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitFor("the main screen", () -> true);
        return a;
    }

    /**
     * Each answer comes 60 ms (of the main looper's clock) after its request, as over a network:
     * after the lists' spinner, which they post 50 ms after each request.
     */
    static void networkDelay() {
        long until = SystemClock.uptimeMillis() + 60;
        while (SystemClock.uptimeMillis() < until) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Runs the main looper for the time (of its clock), each answer handed over as soon as it is
     * sent: within the 50 ms after which the lists show their spinner.
     */
    protected void answersAtOnce(long millis) throws Exception {
        server.beforeAnswer = null;
        for (long t = 0; t < millis; t += 10) {
            answeredAtOnce();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The user's pull on the list while the network is down, then another once it is back. */
    protected void pullAfterAFailure(RefreshRecyclerView v) throws Exception {
        server.beforeAnswer = () -> {
            throw new IllegalStateException("network down");
        };
        pull(v);
        waitFor("the failed answer", this::allAnswered);
        server.beforeAnswer = HomeTestBase::networkDelay;
        pull(v);
    }

    /** Shows the main screen's page (as its bottom tab does) and returns it. */
    protected <T extends Fragment> T showPage(MainFragmentActivity a, Class<T> type, int pageType) throws Exception {
        ViewPager pager = (ViewPager) a.findViewById(R.id.main_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (type.isInstance(f) && (pageType < 0 || f.getArguments().getInt("pageType") == pageType)) {
                pager.setCurrentItem(i, false);
                waitFor("the page", () -> true);
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The main screen's page of the type (and pageType, unless -1). */
    protected <T extends Fragment> T page(MainFragmentActivity a, Class<T> type, int pageType) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (pageType < 0 || f.getArguments().getInt("pageType") == pageType)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T find(Fragment parent, Class<T> type) throws Exception {
        waitFor("the pages of " + parent, () -> parent.getChildFragmentManager().getFragments() != null);
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return (T) f;
            }
        }
        return null;
    }

    protected RefreshRecyclerView list(Fragment f, int id) {
        return (RefreshRecyclerView) f.getView().findViewById(id);
    }

    /** Items of the list (the footer left out). */
    protected int count(RefreshRecyclerView v) {
        RecyclerView.Adapter inner = ReflectionHelpers.getField(v.getHeaderAdapter(), "mInner");
        return inner == null ? 0 : inner.getItemCount();
    }

    protected View item(RefreshRecyclerView v, int position) throws Exception {
        return row(v.getRecyclerView(), position);
    }

    /** Scrolls to the list's end, where the next page is asked for. */
    protected void scrollToEnd(RefreshRecyclerView v) throws Exception {
        RecyclerView rv = v.getRecyclerView();
        rv.scrollBy(0, 100000);
        waitFor("the scroll", () -> true);
    }

    /** The text of the Snackbar now showing, or null. */
    protected String snackbar(Activity a) {
        View v = findText(a.getWindow().getDecorView(), R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private View findText(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = findText(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
