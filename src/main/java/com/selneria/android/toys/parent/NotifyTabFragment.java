/*
 * Hosts three notification lists in a ViewPager, with a row of tab views kept in step with it.
 * Tapping a tab moves the pager, and every page change marks only the matching tab as selected, so
 * the tab state follows both taps and swipes. The order of TAB_IDS must match the order of the
 * page fragments built in onViewCreated.
 */
package com.selneria.android.toys.parent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selneria.android.toys.R;

/**
 * 消息通知（BaseActivity 第 18 页）：评论、收藏、分享三类通知，各占一个标签
 */
public class NotifyTabFragment extends Fragment {
    private static final int[] TAB_IDS = {R.id.notify_tab_msg, R.id.notify_tab_favorite, R.id.notify_tab_share};
    private ViewPager mPager;
    private View[] mTabs = new View[TAB_IDS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The three page fragments are built once per view, and getItem only hands them out by
        // index.
        final Fragment[] pages = {new NotifyMsgListFragment(), new NotifyFavoriteListFragment(), new NotifyShareListFragment()};
        mPager = (ViewPager) view.findViewById(R.id.notify_pager);
        // An offscreen limit equal to the page count keeps all three pages alive, so their loaded
        // lists survive switching tabs.
        mPager.setOffscreenPageLimit(pages.length);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            // A final copy of the loop index is needed so each click listener moves the pager to
            // its own page.
            final int index = i;
            mTabs[i] = view.findViewById(TAB_IDS[i]);
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(index);
                }
            });
        }
        // ViewPager doesn't call onPageSelected for the page it starts on, so the first tab has to
        // be marked here.
        selectTab(0);
    }

    private void selectTab(int position) {
        // Every tab is visited, so the previously selected one is cleared.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
        }
    }
}
