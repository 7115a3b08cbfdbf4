package com.selneria.android.toys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.toys.stub.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers for the Mine area's tests: a user logged in as after the start, pages, list rows.
 */
public abstract class MineTestBase extends ServerTest {

    protected KidsMindApplication app() {
        return (KidsMindApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in as a seeded user: token, mobile login, then profile, user info and config as the start loads them. */
    protected void login(String token, boolean mobile) throws Exception {
        app().setToken(token, true);
        app().setMoblieNum(server.store.byToken(token).mobile);
        app().setLoginType(mobile ? KidsMindApplication.LoginType.mobileLogin : KidsMindApplication.LoginType.autoLogin);
        final boolean[] done = new boolean[2];
        app().reqProfile(mark(done, 0));
        app().reqUserInfo(mark(done, 1));
        waitFor("profile and user info", () -> done[0] && done[1]);
    }

    private static OnSucessListener mark(final boolean[] done, final int i) {
        return new OnSucessListener() {
            public void sucess() {
                done[i] = true;
            }

            public void create(String msg) {
            }

            public void fail(String msg) {
                done[i] = true;
            }
        };
    }

    protected Store.User user(String id) {
        return server.store.users.get(id);
    }

    protected BaseActivity openPage(int name) {
        return Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("name", name)).setup().get();
    }

    protected static RecyclerView list(View root, int id) {
        return ((RefreshRecyclerView) root.findViewById(id)).getRecyclerView();
    }

    /** The row at a position once it is laid out. */
    protected View row(final RecyclerView rv, final int position) throws Exception {
        waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of a notices tab (BaseActivity page 18) of the given fragment type. */
    protected static View tab(BaseActivity a, Class<?> type) {
        Fragment tabs = a.getSupportFragmentManager().findFragmentById(R.id.base_content);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
