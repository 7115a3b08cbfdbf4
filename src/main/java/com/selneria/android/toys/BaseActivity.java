/*
 * Hosts one of several "mine" pages in a shared frame with a title bar, an exit button and a
 * progress bar. The integer extra "name" picks the page in onCreate. Most values put a fragment
 * into base_content. 14 and 15 only set a title. 2 opens the login dialog and closes the page when
 * it goes away. 12 inflates a user info view and fills it from KidsMindApplication, fetching the
 * profile first if none is held. Unknown values leave an empty frame.
 */
package com.selneria.android.toys;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.dialog.LoginDialog;
import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.parent.BoughtSerieListFragment;
import com.selneria.android.toys.parent.FavoriteListFragment;
import com.selneria.android.toys.parent.FocusUserListFragment;
import com.selneria.android.toys.parent.NotifyTabFragment;
import com.selneria.android.toys.parent.RecordPlayFragment;
import com.selneria.android.toys.parent.VipListFragment;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;

/**
 * 通用页面：intent 的 int 参数 name 决定显示哪一页
 */
public class BaseActivity extends AppCompatActivity {
    /** 区分手机与平板 */
    public boolean isPhone = true;

    /**
     * Shared loading indicator that startProgress and stopProgress toggle; it exists only after
     * onCreate has run setContentView.
     */
    private ProgressBar mProgress;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait and tablets to landscape, before the layout is inflated.
        isPhone = ScreenUtils.isPhone(this);
        setRequestedOrientation(isPhone ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.base_activity);
        mProgress = (ProgressBar) findViewById(R.id.base_progress);
        mTitle = (TextView) findViewById(R.id.base_title);
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Missing extra gives 0, which falls to default and shows the frame with no title or
        // content.
        int name = getIntent().getIntExtra("name", 0);
        switch (name) {
            case 2:
                showLogin();
                break;
            case 12:
                showUserInfo();
                break;
            case 1:
                showPage(new VipListFragment(), R.string.mine_vip);
                break;
            case 3:
                showPage(new RecordPlayFragment(), R.string.mine_play_record);
                break;
            case 13:
                showPage(new BoughtSerieListFragment(), R.string.mine_buy_series);
                break;
            case 14:
                // No fragment for these pages, so only the title changes.
                showPage(null, R.string.mine_parent_control);
                break;
            case 15:
                showPage(null, R.string.mine_settings);
                break;
            case 16:
                showPage(new FocusUserListFragment(), R.string.my_focus);
                break;
            case 17:
                showPage(new FavoriteListFragment(), R.string.mine_favorite);
                break;
            case 18:
                showPage(new NotifyTabFragment(), R.string.mine_notify);
                break;
            default:
                break;
        }
    }

    /**
     * 标题放进 base_title，页面放进 base_content（page 为 null 时只有标题）
     */
    private void showPage(Fragment page, int titleRes) {
        mTitle.setText(titleRes);
        // After recreation the fragment manager has already restored the old fragment into
        // base_content, so a new one is added only when the container is empty.
        if (page != null && getSupportFragmentManager().findFragmentById(R.id.base_content) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.base_content, page).commit();
        }
    }

    /**
     * 登录：弹出手机号登录框，关掉后页面也关闭
     */
    private void showLogin() {
        mTitle.setText(R.string.login_title);
        // No login callback is passed; closing the dialog, whether by success or cancel, ends this
        // page through the dismiss listener.
        LoginDialog dialog = new LoginDialog(this, (KidsMindApplication) getApplication(), null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 用户信息：头像、昵称、手机号
     */
    private void showUserInfo() {
        mTitle.setText(R.string.user_info_title);
        final KidsMindApplication application = (KidsMindApplication) getApplication();
        // With a non-null root the layout is attached to base_content and the root is returned, so
        // the lookups below search within base_content.
        View view = LayoutInflater.from(this).inflate(R.layout.user_info_page, (ViewGroup) findViewById(R.id.base_content));
        final ImageView head = (ImageView) view.findViewById(R.id.user_info_head);
        ((TextView) view.findViewById(R.id.user_info_name)).setText(application.getUserName());
        String mobile = application.getMoblieNum();
        ((TextView) view.findViewById(R.id.user_info_mobile)).setText(application.isLogin() && !StringUtils.isEmpty(mobile)
                ? mobile : getString(R.string.user_info_no_mobile));
        // Uses the cached profile if present; otherwise requests it and loads the head only on
        // success, leaving the placeholder on failure.
        if (application.getProfile() != null) {
            loadHead(head, application.getProfile().getImgUrl());
        } else {
            application.reqProfile(new OnSucessListener() {
                @Override
                public void sucess() {
                    // reqProfile stores the profile before calling sucess, so getProfile is
                    // non-null here.
                    loadHead(head, application.getProfile().getImgUrl());
                }

                @Override
                public void create(String msg) {
                }

                @Override
                public void fail(String msg) {
                }
            });
        }
    }

    private void loadHead(ImageView head, String url) {
        // Crops and rounds the avatar; the default head shows while loading and on any load error.
        Glide.with(this).load(url).centerCrop().bitmapTransform(new GlideCircleTransform(this))
                .placeholder(R.drawable.head_default2).error(R.drawable.head_default2).into(head);
    }

    /**
     * Public so code outside this activity can show the shared progress bar.
     */
    public void startProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        mProgress.setVisibility(View.GONE);
    }
}
