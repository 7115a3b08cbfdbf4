/*
 * Shows an app-update prompt tied to an Activity. onCreate removes the title bar, sets the host
 * Activity's orientation, inflates the layout and looks up its views, so every setter that touches
 * a view must be called only after show() has run onCreate. Button presses go to an optional
 * BtnListener. Progress flows in through setRateText, and showInstall switches the dialog to an
 * install prompt.
 */
package com.selneria.android.toys.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selneria.android.toys.R;
import com.selneria.android.toys.uitls.ScreenUtils;

public class UpdateDialog extends AlertDialog {


    private TextView tvUpdateContent;

    private TextView tvVersion;

    private BtnListener btnListener;

    public void setBtnListener(BtnListener btnListener) {
        this.btnListener = btnListener;
    }

    private Button btnCancel;

    private Button btnConfir;

    private LinearLayout left_btn_layout;
    private Activity mContext;

    private TextView tvRate;

    private ProgressBar prgRate;

    public UpdateDialog(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //无标题的dialog
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The orientation is set on the Activity rather than the dialog, and nothing here restores
        // it after dismissal.
        if (ScreenUtils.isPhone(mContext)) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.update_dialog);
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        initView();
    }

    private void initView() {
        tvUpdateContent = findViewById(R.id.tvUpdateContent);
        tvVersion = findViewById(R.id.tvVersion);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnListener != null) {
                    btnListener.cancelClick();
                }
                // Cancel closes the dialog whether or not a listener is set.
                dismiss();
            }
        });
        btnConfir = findViewById(R.id.btnConfir);
        btnConfir.requestFocus();
        btnConfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the callback so repeated taps cannot fire okClick twice; the
                // dialog stays open to show progress.
                v.setEnabled(false);
                if (btnListener != null) {
                    btnListener.okClick();
                }
            }
        });
        left_btn_layout = findViewById(R.id.left_btn_layout);
        tvRate = findViewById(R.id.tvRate);
        prgRate = findViewById(R.id.prgRate);
    }

    public void setUpgradeDesc(String desc) {
        tvUpdateContent.setText(desc);
    }

    public void setVersion(String version) {
        // Appends to the label's current text, so a second call appends again, giving the label
        // followed by both versions.
        tvVersion.setText(tvVersion.getText() + version);
    }


    /**
     * A rate of 45 shows "45% " and sets the bar to 45.
     */
    public void setRateText(int rate) {
        StringBuilder sb = new StringBuilder();
        sb.append(rate);
        sb.append('%');
        sb.append(' ');
        if (tvRate != null) {
            tvRate.setText(sb.toString());
        }
        if (prgRate != null) {
            prgRate.setProgress(rate);
        }
    }

    public interface BtnListener {
        void okClick();

        void cancelClick();
    }


    /**
     * Hides the progress bar and the left button area, then relabels the confirm button for
     * installing.
     */
    public void showInstall() {
        prgRate.setVisibility(View.GONE);
        tvRate.setText("wifi后台已自动为您准备好了安装包");
        left_btn_layout.setVisibility(View.GONE);
        btnConfir.setText(mContext.getString(R.string.update_Install));
    }

}
