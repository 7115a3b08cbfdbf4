package com.selneria.android.toys.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.IntegrationActivity;
import com.selneria.android.toys.IntegrationStoreActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.MainFragmentActivity;
import com.selneria.android.toys.PersonalQzoneActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.ProfileItem;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.SignActionResponse;
import com.selneria.android.toys.entity.SignStatusResponse;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.entity.VideoAllCountResponse;
import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;

import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener {
    private MainFragmentActivity mAct;
    private ImageView imgHead;
    private TextView tvHead;
    private RelativeLayout vip_layout,qian_dao_layout,buy_series_layout,ji_fen_layout,focus_layout,favorite_layout,play_layout,reward__layout,parent_control_layout,settings_layout,notify__layout,personal_qzone_layout,user_name_layout;
    private TextView qian_dao_text,qian_dao_tips,buy_series_count,vip_tips,ji_fen_count,video_upload_count,focus_user_count;
    private boolean isHaveSign=false;
    private ImageView jifenRemind;
    private ImageView qian_action;

    private KidsMindApplication application;

    private int profileId;

    private TextView notify_type_count;
    private ImageView notify_remind;

    public static int NOTIFY_FRIEND_COUNT=0;
    public static int NOTIFY_MSG_COUNT=1;
    public static int NOTIFY_FAVORITE_COUNT=2;
    public static int NOTIFY_SHARE_COUNT=3;

    @Override
    public void onAttach(Activity activity) {
        mAct = (MainFragmentActivity) activity;
        application = (KidsMindApplication) mAct.getApplication();
        super.onAttach(activity);
    }


    private int currentJiFenCount;



    @Override
    public void onResume() {
        Log.i("appdev","MineFragment onResume");
        super.onResume();

        if (this.profileId != application.getProfileId()) {
            this.profileId = application.getProfileId();
            initHeadImage();
        }

        queryNotifyStatus();
    }


    private boolean isVisibileToUser = false ;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("appdev","MineFragment setUserVisibleHint isVisibleToUser="+isVisibleToUser+", isVisible()="+isVisible());

        if (isVisibleToUser && isVisible()) {
            this.isVisibileToUser = true;

            initHeadImage();
            queryNotifyStatus();


        } else if (!isVisibleToUser && isVisible()) {
            this.isVisibileToUser = false;
        }

        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        this.profileId = application.getProfileId();

        tvHead = (TextView) view.findViewById(R.id.tv_head);
        if (!ScreenUtils.isPhone( mAct)){
            InputFilter[] filters = {new InputFilter.LengthFilter(12)};
            tvHead.setFilters(filters);
        }

        qian_action = (ImageView) view.findViewById(R.id.qian_action);
        jifenRemind = (ImageView) view.findViewById(R.id.jifen_remind);
        notify_remind = (ImageView) view.findViewById(R.id.notify_remind);
        imgHead = (ImageView) view.findViewById(R.id.img_head);
        qian_dao_text = (TextView) view.findViewById(R.id.qian_dao_text);
        qian_dao_tips = (TextView) view.findViewById(R.id.qian_dao_tips);
        ji_fen_count = (TextView) view.findViewById(R.id.ji_fen_count);
        buy_series_count = (TextView) view.findViewById(R.id.buy_series_count);
        focus_user_count = (TextView) view.findViewById(R.id.focus_user_count);
        video_upload_count = (TextView) view.findViewById(R.id.video_upload_count);
        notify_type_count = (TextView) view.findViewById(R.id.notify_type_count);

        vip_tips = (TextView)view.findViewById(R.id.vip_tips);//vip用户开通提示


        reward__layout = (RelativeLayout) view.findViewById(R.id.reward__layout);
        qian_dao_layout = (RelativeLayout) view.findViewById(R.id.qian_dao_layout);
        ji_fen_layout = (RelativeLayout) view.findViewById(R.id.ji_fen_layout);
        focus_layout = (RelativeLayout) view.findViewById(R.id.focus_layout);
        favorite_layout = (RelativeLayout) view.findViewById(R.id.favorite_layout);
        play_layout = (RelativeLayout) view.findViewById(R.id.play_layout);
        vip_layout = (RelativeLayout) view.findViewById(R.id.vip_layout);
        notify__layout = (RelativeLayout)view.findViewById(R.id.notify__layout);
        buy_series_layout = (RelativeLayout)view.findViewById(R.id.buy_series_layout);
        parent_control_layout = (RelativeLayout)view.findViewById(R.id.parent_control_layout);
        settings_layout = (RelativeLayout)view.findViewById(R.id.settings_layout);
        user_name_layout = (RelativeLayout)view.findViewById(R.id.user_name_layout);
        personal_qzone_layout = (RelativeLayout)view.findViewById(R.id.personal_qzone_layout);

        imgHead.setOnClickListener(this);
        user_name_layout.setOnClickListener(this);
        personal_qzone_layout.setOnClickListener(this);

        reward__layout.setOnClickListener(this);
        qian_dao_layout.setOnClickListener(this);
        ji_fen_layout.setOnClickListener(this);
        focus_layout.setOnClickListener(this);
        favorite_layout.setOnClickListener(this);
        play_layout.setOnClickListener(this);
        vip_layout.setOnClickListener(this);
        buy_series_layout.setOnClickListener(this);
        parent_control_layout.setOnClickListener(this);
        settings_layout.setOnClickListener(this);
        notify__layout.setOnClickListener(this);


        initHeadImage();
        queryNotifyStatus();


    }


    private void querySignStatus() {
        String url ="https://api.service.example/myHomepage/signStatus.do";

        UserFocusRequest request = new UserFocusRequest();
        String token = application.getToken();
        request.setToken(token);

        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                SignStatusResponse res = GsonUtil.parse(response, SignStatusResponse.class);

                if (res!=null&&res.isSucess()){

                    if (res.getData().getSignStatus().trim().equals("true")){
                        isHaveSign=true;
                        qian_dao_text.setText("已连续签到"+res.getData().getTotalSignDay()+"天");
                        qian_dao_tips.setText(mAct.getResources().getString(R.string.qian_dao_tips));
                    }else {
                        isHaveSign=false;
                        qian_dao_tips.setText(mAct.getResources().getString(R.string.no_qian_dao_tips));
                        qian_dao_text.setText(mAct.getResources().getString(R.string.no_qian_dao));

                    }


                }



            }
        });

    }


    private void queryNotifyStatus() {
        String url ="https://api.service.example/message/notify/all/unread/count.do";

        UserFocusRequest request = new UserFocusRequest();
        String token = application.getToken();
        request.setToken(token);

        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                NotifyCountResponse res = GsonUtil.parse(response, NotifyCountResponse.class);

                if (res!=null && res.isSucess()){

                    List<NotifyCountItem> list=res.getData();

                    // 应答里没有的类型算作没有未读，不沿用上次（或初始）的数
                    NOTIFY_FRIEND_COUNT = NOTIFY_MSG_COUNT = NOTIFY_FAVORITE_COUNT = NOTIFY_SHARE_COUNT = 0;
                    for (NotifyCountItem item : list) {
                        if (item.getMessageType()==1) {
                            NOTIFY_MSG_COUNT = item.getCounts();
                        } else if (item.getMessageType()==2) {
                            NOTIFY_FAVORITE_COUNT = item.getCounts();
                        } else if (item.getMessageType()==4) {
                            NOTIFY_SHARE_COUNT = item.getCounts();
                        } else if (item.getMessageType()==5) {
                            NOTIFY_FRIEND_COUNT = item.getCounts();
                        }
                    }

                    int allNotifyTypeCount = MineFragment.NOTIFY_FRIEND_COUNT+MineFragment.NOTIFY_MSG_COUNT+MineFragment.NOTIFY_FAVORITE_COUNT+MineFragment.NOTIFY_SHARE_COUNT;
                    notify_type_count.setText(allNotifyTypeCount + "");


                    if (allNotifyTypeCount>0){
                        notify_remind.setVisibility(View.VISIBLE);
                    }else{
                        notify_remind.setVisibility(View.INVISIBLE);
                    }


                    int allUnreadMsg = AppUtils.getIntSharedPreferences(mAct, "sp_all_unread_msg_"+profileId , 0);

                    Log.e("appdev", "minefragement allNotifyTypeCount="+allNotifyTypeCount+", allUnreadMsg="+allUnreadMsg);
                    if (!isVisibileToUser) {
                        if (allUnreadMsg < allNotifyTypeCount) {
                            AppUtils.setIntSharedPreferences(mAct, "sp_all_unread_msg_" + profileId, allNotifyTypeCount);
                        } else if (application.getIsVisibleMineRedPoint() == 1) {
                            //Follow the mine redPoint
                        }
                    }
                }

                requestAllScores();
            }
        });

    }


    private void doSignAction(){

        BaiduUtils.onEvent(mAct,"click_settings_qian_dao",mAct.getString(R.string.qian_dao));

        String url ="https://api.service.example/myHomepage/sign.do";

        UserFocusRequest request = new UserFocusRequest();
        String token = application.getToken();
        request.setToken(token);

        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                SignActionResponse res = GsonUtil.parse(response, SignActionResponse.class);

                if (res!=null&&res.isSucess()){
                    isHaveSign=true;
                    qian_dao_text.setText("已连续签到"+res.getData().getTotalSignDay()+"天");
                    qian_dao_tips.setText(mAct.getResources().getString(R.string.qian_dao_tips));

                    currentJiFenCount+=res.getData().getIntegration();

                    ji_fen_count.setText(currentJiFenCount+"");


                }else{
                    Toast.makeText(mAct, "访问超时，请稍后重试！", Toast.LENGTH_SHORT).show();
                    isHaveSign=false;
                }
                qian_action.setVisibility(View.GONE);
            }
        });

    }


    private void startAnimatonOnce(ImageView view){
        AnimationDrawable aniDraw=(AnimationDrawable) view.getBackground();
        aniDraw.setOneShot(true);
        if(aniDraw.isRunning()){
            aniDraw.stop();
        }
        aniDraw.start();
    }




    public void initHeadImage() {
        ProfileItem profileItem = application.getProfile();
        if (profileItem != null) {
            initHead(profileItem);
        } else {
            application.reqProfile(new OnReqProfileResult());
        }


        querySignStatus();



    }

    private void requestAllScores() {

        String url ="https://api.service.example/myHomepage/count.do";

        UserFocusRequest request = new UserFocusRequest();
        String token = application.getToken();
        request.setToken(token);

        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                VideoAllCountResponse res = GsonUtil.parse(response, VideoAllCountResponse.class);

                if (res!=null&&res.isSucess()) {
                    currentJiFenCount =res.getData().getIntegrationCount();

                    ji_fen_count.setText(res.getData().getIntegrationCount()+"");
                    video_upload_count.setText("已发布"+res.getData().getReleaseCount()+"个视频");
                    buy_series_count.setText(res.getData().getBuyserieCount()+"");
                    focus_user_count.setText(res.getData().getAttentionCount()+"");


                    if (currentJiFenCount >= 1000) {
                        jifenRemind.setTag(1000);

                        int hasQianRemind = AppUtils.getIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_1000", 0);
                        if (hasQianRemind == 0) {
                            //初始状态
                            AppUtils.setIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_1000", 1);
                            jifenRemind.setVisibility(View.VISIBLE);
                        } else if (1 == hasQianRemind) {
                            //初始化的气泡状态未被取消
                            jifenRemind.setVisibility(View.VISIBLE);
                        } else {
                            //已经点击过气泡，不显示气泡
                            jifenRemind.setVisibility(View.INVISIBLE);
                        }

                    } else if (currentJiFenCount >= 100) {
                        jifenRemind.setTag(100);

                        int hasQianRemind = AppUtils.getIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_100", 0);
                        if (hasQianRemind == 0) {
                            AppUtils.setIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_100", 1);
                            jifenRemind.setVisibility(View.VISIBLE);
                        } else if (1 == hasQianRemind) {
                            //初始化的气泡状态未被取消
                            jifenRemind.setVisibility(View.VISIBLE);
                        } else {
                            //已经点击过气泡，不显示气泡
                            jifenRemind.setVisibility(View.INVISIBLE);
                        }


                    } else if (currentJiFenCount >= 10) {
                        jifenRemind.setTag(10);

                        int hasQianRemind = AppUtils.getIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_10", 0);
                        if (hasQianRemind == 0) {
                            AppUtils.setIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_10", 1);
                            jifenRemind.setVisibility(View.VISIBLE);
                        } else if (1 == hasQianRemind) {
                            //初始化的气泡状态未被取消
                            jifenRemind.setVisibility(View.VISIBLE);
                        } else {
                            //已经点击过气泡，不显示气泡
                            jifenRemind.setVisibility(View.INVISIBLE);
                        }

                    }

                }

                boolean this_score_remind_flag = AppUtils.getBooleanSharedPreferences(mAct, "sp_integration_remind_flag_"+ profileId+"_"+jifenRemind.getTag(),false);
                if (jifenRemind.getVisibility() == View.VISIBLE) {
                    if (!isVisibileToUser) {
                        if (!this_score_remind_flag) {
                            AppUtils.setBooleanSharedPreferences(mAct , "sp_integration_remind_flag_"+ (profileId)+"_"+jifenRemind.getTag() , true);
                        } else if (application.getIsVisibleMineRedPoint() == 1) {
                            //Follow the mine redPoint
                        }

                    }
                }
            }
        });



    }


    private void initHead(ProfileItem profileItem) {
        if (application.isVip()) {
            vip_tips.setText(mAct.getResources().getString(R.string.vip_user));
        } else {
            vip_tips.setText(mAct.getResources().getString(R.string.normal_user));
        }
        if (application.isLogin()) {
            tvHead.setText(application.getUserName());


            String imgUrl = profileItem.getImgUrl();
            if (!StringUtils.isEmpty(imgUrl)) {
                Glide.with(mAct).load(imgUrl).centerCrop().bitmapTransform(new GlideCircleTransform(mAct)).placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(imgHead);
            }
        } else {
            tvHead.setText(R.string.please_login);
            imgHead.setImageResource(R.drawable.head_default);
        }

    }


    private class OnReqProfileResult implements OnSucessListener {

        @Override
        public void sucess() {
            if (mAct != null) {
                ProfileItem profileItem = application.getProfile();
                if (profileItem != null) {
                    initHead(profileItem);
                }
            }
        }

        @Override
        public void fail(String msg) {

        }

        @Override
        public void create(String msg) {

        }
    }

    private void openBaseAct(int name) {
        Intent intent = new Intent(mAct, BaseActivity.class);
        intent.putExtra("name", name);
        mAct.startActivity(intent);
    }





    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_head:

                if (!application.isLogin()) {
                    Intent intent = new Intent(mAct, BaseActivity.class);
                    intent.putExtra("name", 2);
                    mAct.startActivity(intent);
                }else{
                    BaiduUtils.onEvent(mAct,"click_settings_personal_page",mAct.getString(R.string.personal_page_new));

                    Intent intent = new Intent(mAct, PersonalQzoneActivity.class);
                    mAct.startActivity(intent);
                }

                break;

            case R.id.user_name_layout:

                if (!application.isLogin()) {
                    Intent intent = new Intent(mAct, BaseActivity.class);
                    intent.putExtra("name", 2);
                    mAct.startActivity(intent);
                }else{
                    BaiduUtils.onEvent(mAct,"click_settings_personal_page",mAct.getString(R.string.personal_page_new));

                    Intent intent = new Intent(mAct, PersonalQzoneActivity.class);
                    mAct.startActivity(intent);
                }


                break;


            case R.id.personal_qzone_layout:

                if (!application.isLogin()) {
                    Intent intent = new Intent(mAct, BaseActivity.class);
                    intent.putExtra("name", 2);
                    mAct.startActivity(intent);
                }else{
                    BaiduUtils.onEvent(mAct,"click_settings_personal_page",mAct.getString(R.string.personal_page_new));

                    Intent intent = new Intent(mAct, PersonalQzoneActivity.class);
                    mAct.startActivity(intent);
                }

                break;


            case R.id.favorite_layout:
                openBaseAct(17);
                break;
            case R.id.play_layout:
                openBaseAct(3);
                break;
            case R.id.reward__layout:
                BaiduUtils.onEvent(mAct,"click_settings_reward",mAct.getString(R.string.reward_title));

                Intent intentReward = new Intent(mAct, IntegrationStoreActivity.class);
                intentReward.putExtra("title", getResources().getString(R.string.reward_title));
                intentReward.putExtra("type", 2);
                startActivity(intentReward);

                break;


            case R.id.vip_layout:
                openBaseAct(1);
                break;
            case R.id.parent_control_layout:
                openBaseAct(14);
                break;
            case R.id.settings_layout:
                Intent new_settings = new Intent(mAct, BaseActivity.class);
                new_settings.putExtra("name", 15);
                mAct.startActivity(new_settings);
                break;
            case R.id.buy_series_layout:
                openBaseAct(13);
                break;

            case R.id.notify__layout:
                Intent notify_intent=new Intent(mAct, BaseActivity.class);
                notify_intent.putExtra("name",18);
                mAct.startActivity(notify_intent);
                break;

            case R.id.qian_dao_layout:
                if (!isHaveSign) {
                    if (application.isLogin()) {

                        isHaveSign = true; // 两秒内再点不再发一次签到，失败时会还原
                        qian_action.setVisibility(View.VISIBLE);
                        startAnimatonOnce(qian_action);

                        new Handler().postDelayed(new Runnable(){
                            public void run() {

                                doSignAction();
                            }
                        }, 2000);
                    } else {
                        Intent intent = new Intent(mAct, BaseActivity.class);
                        intent.putExtra("name", 2);
                        mAct.startActivity(intent);
                    }
                }

                break;
            case R.id.ji_fen_layout:
                if (jifenRemind.getVisibility() == View.VISIBLE) {
                    AppUtils.setBooleanSharedPreferences(mAct, "sp_integration_remind_flag_" + (profileId) + "_" + jifenRemind.getTag(), true);
                }
                if (currentJiFenCount >= 1000) {
                    AppUtils.setIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_1000", 2);
                    jifenRemind.setVisibility(View.INVISIBLE);
                } else if (currentJiFenCount >= 100) {
                    AppUtils.setIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_100", 2);
                    jifenRemind.setVisibility(View.INVISIBLE);
                } else if (currentJiFenCount >= 10) {
                    AppUtils.setIntSharedPreferences(mAct, "sp_integration_remind_" + profileId + "_10", 2);
                    jifenRemind.setVisibility(View.INVISIBLE);
                }
                mAct.startActivity(new Intent(mAct, IntegrationActivity.class));
                break;
            case R.id.focus_layout:
                openBaseAct(16);
                break;

            default:
                break;
        }
    }

    class NotifyCountItem {
        private int counts;
        private int messageType;

        public int getCounts() {
            return counts;
        }

        public void setCounts(int counts ) {
            this.counts = counts;
        }

        public int getMessageType() {
            return this.messageType;
        }

        public void setMessageType(int messageType ) {
            this.messageType = messageType;
        }
    }

    class NotifyCountResponse extends ProtocolRequest {
        private int code;
        private String message;

        public List<NotifyCountItem> data;


        public boolean isSucess() {
            return code == 200;
        }

        public List<NotifyCountItem> getData() {
            return data;
        }

    }


}
