/*
 * Main screen: a ViewPager of six fixed pages with a row of text tabs under it, plus an upload
 * button that starts video picking. initPages fills two parallel lists of fragments and titles.
 * The pager adapter and the tab row are both built from those lists, and page-change and tab-click
 * listeners keep tab selection and the current page in step. Pages launch detail and player
 * screens through this activity, so onActivityResult and the permission callback route results
 * back to the right page by request code. Static flags and counters are shared with other code.
 */
package com.selneria.android.toys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selneria.android.toys.fragment.MineFragment;
import com.selneria.android.toys.fragment.NoticeFragments;
import com.selneria.android.toys.fragment.ToysFragments;
import com.selneria.android.toys.fragment.ToysRecommendationFragments;
import com.selneria.android.toys.fragment.UGCCategoryFragments;
import com.selneria.android.toys.fragment.UGCRecommendationFragments;
import com.selneria.android.toys.uitls.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：底部标签切换各个页面
 */
public class MainFragmentActivity extends AppCompatActivity {
    /** 区分手机与平板 */
    public boolean isPhone = true;
    /** 关注关系变化后，关注视频页需要重新加载 */
    public static boolean isNeedRefreshNotice = false;
    /** 各类未读消息数 */
    public static int NOTIFY_MSG_COUNT = 0;
    /**
     * Static, so the counts are shared across instances and outlive this activity.
     */
    public static int NOTIFY_FAVORITE_COUNT = 0;
    public static int NOTIFY_SHARE_COUNT = 0;

    private ViewPager mPager;
    private LinearLayout mTabs;
    /**
     * mPages and mTitles are parallel: index i is both pager position i and tab i.
     */
    private final List<Fragment> mPages = new ArrayList<Fragment>();
    private final List<String> mTitles = new ArrayList<String>();
    /**
     * Kept as fields so results and permission callbacks can reach these pages directly.
     */
    private ToysFragments mToysFragments;
    private NoticeFragments mNoticeFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, ahead of any layout work.
        isPhone = ScreenUtils.isPhone(this);
        setRequestedOrientation(isPhone ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);
        mPager = (ViewPager) findViewById(R.id.main_pager);
        mTabs = (LinearLayout) findViewById(R.id.main_tabs);
        // 上传视频：从选择视频开始
        findViewById(R.id.main_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFragmentActivity.this, ChooseVideoActivity.class));
            }
        });

        // Must run before the adapter and tabs are built, since both read the page and title
        // lists.
        initPages();

        // The limit equals the page count, so every page stays alive once created.
        mPager.setOffscreenPageLimit(mPages.size());
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built in initPages, so the fields above point at the pages
                // the pager shows.
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        });
        // Swipes update the tab highlight; tab clicks update the page.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Each tab gets weight 1 and width 0, so the six tabs share the row equally.
        for (int i = 0; i < mTitles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(mTitles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false jumps without the scroll animation.
                    mPager.setCurrentItem(index, false);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The listener does not fire for the starting page, so the first tab is highlighted here.
        selectTab(0);
    }

    /**
     * 各个标签页
     */
    private void initPages() {
        mToysFragments = new ToysFragments();
        addPage(mToysFragments, R.string.tab_toys);
        addPage(UGCCategoryFragments.newInstance(1), R.string.tab_ugc_hot);
        addPage(UGCCategoryFragments.newInstance(2), R.string.tab_ugc_category);
        addPage(UGCRecommendationFragments.newInstance(0), R.string.tab_attention);
        mNoticeFragments = new NoticeFragments();
        addPage(mNoticeFragments, R.string.tab_notice);
        addPage(new MineFragment(), R.string.mine_title);
    }

    private void addPage(Fragment fragment, int titleRes) {
        mPages.add(fragment);
        mTitles.add(getString(titleRes));
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // The selected state drives the main_tab_text color list.
            mTabs.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * 页面用本 activity 打开详情和全屏播放，结果在这里交回给对应页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when the finished screen returned no data.
        String videoId = data == null ? null : data.getStringExtra("videoId");
        switch (requestCode) {
            // Passes the request code on with the video id; nothing is done without an id.
            case ToysRecommendationFragments.OPEN_INDEX_CONTENT_RESULT_CODE:
                if (videoId != null) {
                    mToysFragments.refreshCurrentItem(requestCode, videoId);
                }
                break;
            case UGCCategoryFragments.OPEN_CATEGORY_CONTENT_RESULT_CODE:
                if (videoId == null) {
                    break;
                }
                // The page on screen decides which list refreshes the item, and other page types
                // ignore the result.
                Fragment page = mPages.get(mPager.getCurrentItem());
                if (page instanceof UGCCategoryFragments) {
                    ((UGCCategoryFragments) page).refreshItemByVideoId(videoId);
                } else if (page instanceof UGCRecommendationFragments) {
                    ((UGCRecommendationFragments) page).refreshItemByVideoId(videoId);
                }
                break;
            case NoticeFragments.SMALL_PLAY_RESULT_CODE:
                if (data != null) {
                    // Restores small-window playback with the returned position and play state,
                    // defaulting to 0 and not playing.
                    mNoticeFragments.resumePlay(data.getIntExtra("position", 0), data.getBooleanExtra("isPlaying", false));
                }
                break;
            case NoticeFragments.OPEN_NOTICES_RESULT_CODE:
                // Reloads notices whatever the result or data.
                mNoticeFragments.reFreshData();
                break;
            default:
                break;
        }
    }

    /**
     * 首页用 activity 申请相机（610）和存储（611）权限，结果转给首页
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only codes 610 and 611 go to the toys page; other codes stop at the superclass.
        if (requestCode == 610 || requestCode == 611) {
            mToysFragments.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
