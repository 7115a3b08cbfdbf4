package com.selneria.android.toys;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.ScreenUtils;

/**
 * 通用页面：intent 的 int 参数 name 决定显示哪一页
 */
public class BaseActivity extends AppCompatActivity {
    /** 区分手机与平板 */
    public boolean isPhone = true;

    private ProgressBar mProgress;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        int name = getIntent().getIntExtra("name", 0);
        switch (name) {
            default:
                break;
        }
    }

    public void startProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduUtils.onPause(this);
    }
}
