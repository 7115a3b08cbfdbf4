/*
 * Shows two swipeable fragment pages under a tab header that highlights the current page. initUI
 * wires the pager, whose adapter holds MyIntegrationFragment at index 0 and
 * IntegrationRankFragment at index 1. Both swipes and taps on the header keep the highlight in
 * step with the pager. Two other links open IntegrationStoreActivity with a title and a type
 * extra, and every click first reports an event through the utility class.
 */
package com.selneria.android.toys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selneria.android.toys.parent.IntegrationRankFragment;
import com.selneria.android.toys.parent.MyIntegrationFragment;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class IntegrationActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private TextView integration_score_title;
    private TextView integration_score_line;
    private TextView my_integration_title;
    private TextView my_integration_line;
    private LinearLayout integration_help_layout;
    private TextView integration_store_action;
    private LinearLayout my_integration_layout;
    private LinearLayout integration_score_layout;

    /**
     * True on phones, which are locked to portrait; false on other devices, which are locked to
     * landscape.
     */
    public boolean isPhone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ScreenUtils.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPhone = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPhone = false;
        }
        // The layout must be set before initUI, because initUI looks up every view in it.
        setContentView(R.layout.integration_activity);

        initUI();
    }

    private void initUI() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Fragments are added in order, so MyIntegrationFragment is page 0 and
        // IntegrationRankFragment is page 1. The header code depends on these indices.
        final TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyIntegrationFragment());
        adapter.addFragment(new IntegrationRankFragment());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // This listener uses header views that are looked up further down in initUI. That works
        // because its callbacks come only from later swipes or taps. setCurrentItem(0) above runs
        // before the listener is attached, so it triggers no callback.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 colours the first header title and shows its underline. Any other
                // position does the same for the second header and hides the first underline.
                if (position == 0) {
                    my_integration_title.setTextColor(getResources().getColor(R.color.personal_score));
                    integration_score_title.setTextColor(getResources().getColor(R.color.personal_head_text));
                    my_integration_line.setVisibility(View.VISIBLE);
                    integration_score_line.setVisibility(View.GONE);
                } else {
                    integration_score_title.setTextColor(getResources().getColor(R.color.personal_score));
                    my_integration_title.setTextColor(getResources().getColor(R.color.personal_head_text));
                    integration_score_line.setVisibility(View.VISIBLE);
                    my_integration_line.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        my_integration_title = (TextView) findViewById(R.id.my_integration_title);
        my_integration_line = (TextView) findViewById(R.id.my_integration_line);
        integration_score_title = (TextView) findViewById(R.id.integration_score_title);
        integration_score_line = (TextView) findViewById(R.id.integration_score_line);
        integration_store_action = (TextView) findViewById(R.id.integration_store_action);
        integration_help_layout = (LinearLayout) findViewById(R.id.integration_help_layout);
        my_integration_layout = (LinearLayout) findViewById(R.id.my_integration_layout);
        integration_score_layout = (LinearLayout) findViewById(R.id.integration_score_layout);
        // The help entry and the store entry open the same activity and are told apart by the
        // "type" extra: 0 for the rules page, 1 for the store. Each passes the matching string as
        // "title".
        integration_help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduUtils.onEvent(IntegrationActivity.this, "click_integration_rule", IntegrationActivity.this.getString(R.string.integration_rule));
                Intent intent = new Intent(IntegrationActivity.this, IntegrationStoreActivity.class);
                intent.putExtra("title", getResources().getString(R.string.integration_rule));
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        integration_store_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduUtils.onEvent(IntegrationActivity.this, "click_integration_store", IntegrationActivity.this.getString(R.string.integration_store));
                Intent intent = new Intent(IntegrationActivity.this, IntegrationStoreActivity.class);
                intent.putExtra("title", getResources().getString(R.string.integration_store));
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        // A header tap sets the highlight at once and then switches page. If the page actually
        // changes, onPageSelected applies the same colours again.
        my_integration_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduUtils.onEvent(IntegrationActivity.this, "click_my_integration", IntegrationActivity.this.getString(R.string.my_integration));
                my_integration_title.setTextColor(getResources().getColor(R.color.personal_score));
                integration_score_title.setTextColor(getResources().getColor(R.color.personal_head_text));
                my_integration_line.setVisibility(View.VISIBLE);
                integration_score_line.setVisibility(View.GONE);
                mViewPager.setCurrentItem(0);
            }
        });

        // Same as the first header, but for page 1.
        integration_score_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduUtils.onEvent(IntegrationActivity.this, "click_rank_integration", IntegrationActivity.this.getString(R.string.integration_score));
                integration_score_title.setTextColor(getResources().getColor(R.color.personal_score));
                my_integration_title.setTextColor(getResources().getColor(R.color.personal_head_text));
                integration_score_line.setVisibility(View.VISIBLE);
                my_integration_line.setVisibility(View.GONE);
                mViewPager.setCurrentItem(1);
            }
        });
        (findViewById(R.id.exit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pager adapter over a list, where the list index is the page index. FragmentPagerAdapter
     * calls getItem only for pages whose fragment the manager does not already hold.
     */
    class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments are added before the adapter is set on the pager, so getCount reports the full
         * list from the start.
         */
        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are both forwarded to the utility class with this activity, the same
        // pairing the video screen uses.
        BaiduUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiduUtils.onPause(this);
    }
}
