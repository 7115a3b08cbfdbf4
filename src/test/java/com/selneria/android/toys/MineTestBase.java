package com.selneria.android.toys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import org.robolectric.Robolectric;

/**
 * Helpers for the Mine area's tests: pages, lists, notice tabs.
 */
public abstract class MineTestBase extends ServerTest {

    protected BaseActivity openPage(int name) {
        return Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("name", name)).setup().get();
    }

    protected static RecyclerView list(View root, int id) {
        return ((RefreshRecyclerView) root.findViewById(id)).getRecyclerView();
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
}
