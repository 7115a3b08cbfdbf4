/*
 * Hosts the main toys screen: a tab strip and a ViewPager whose first page is always the
 * recommendation list and whose other pages each show one category, plus header buttons for
 * profile, exchange, activities, mall, scanning and tab sorting. Once the view exists, the
 * category list is fetched from the server. The current profile's saved selection is then read
 * from shared preferences, or every category is used, and doEditCategory builds the pages and
 * tabs. Sorting, or a profile switch seen in onResume, removes every page after the first and
 * rebuilds through doEditCategory. A handler message delayed six seconds starts an app update
 * check that may ask for storage permission and then shows an update dialog.
 */
package com.selneria.android.toys.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.ActionActivity;
import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.MallActivity;
import com.selneria.android.toys.PersonalQzoneActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.dialog.ExchangeDialog;
import com.selneria.android.toys.dialog.UpdateDialog;
import com.selneria.android.toys.entity.AppUpdateResponse;
import com.selneria.android.toys.entity.ProfileItem;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.UGCCategoryItem;
import com.selneria.android.toys.entity.UGCCategoryResponse;
import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.FileAsyncTaskDownload;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.zxing.MipcaActivityCapture;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ToysFragments extends Fragment implements View.OnClickListener {

	public static final String TAG = ToysFragments.class.getSimpleName();
	/**
	 * Host activity, captured in onAttach; used as the Context for intents, dialogs, analytics
	 * calls and preferences.
	 */
	private Activity mAct;
	private TabLayout mTabLayout; //标签
    private ViewPager mViewPager;
    private KidsMindApplication application;
    private ImageView imgHead; //头像
    private ImageView imgVip;
    /**
     * Every category returned by the server, filled in parseCategorys; it is the pool the sort
     * screen chooses from and the fallback when a profile has no saved selection.
     */
    private List<UGCCategoryItem> categoryItemList;
    private ToysRecommendationFragments toysRecommendationFragments;
    private IndexTabFragmentPagerAdapter adapter;
    private FragmentManager fragmentManager;
    private DragSortFragment dragSortFragment;
    private FrameLayout content_area;
    /**
     * Categories shown as tabs after the recommendation tab, in tab order; entry i here is page
     * i+1 in the adapter.
     */
    private List<UGCCategoryItem> userSelectedList;
    /**
     * Profile whose selection is on screen; onResume compares it with the application's current
     * profile to detect a switch.
     */
    private int profileId;
    private ToysFragmentHandler mHandler;
    /**
     * Last successful update response, kept so showUpdateDialog can still read it after a storage
     * permission request.
     */
    private AppUpdateResponse updateResponse;
    /**
     * False while tabs are being removed and re-added, so onTabSelected ignores selections and
     * does not move the pager to a half-built position; doEditCategory sets it back to true at its
     * end.
     */
    private boolean isResortFinish = true;


    /**
     * Pager adapter backed by the parallel lists mFragments and mTitles, which stay the same
     * length because addFragment and removeAllFragment change both together; index 0 holds the
     * recommendation page.
     */
    static class IndexTabFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();
        private Fragment currentFragment;

        public IndexTabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mTitles.add(title);
        }

		/**
		 * ViewPager calls this for the page it makes current, and the page remembered here is what
		 * getCurentFragment returns.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
            currentFragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}


		/**
		 * The position argument is not consulted; the result is whichever page the ViewPager last
		 * made primary, or null if none has been yet.
		 */
		public Fragment getCurentFragment(int position) {
			return  currentFragment;
		}

		// 保留第一个（推荐）页，移除其余页
		public void removeAllFragment() {
			// Walks down from the end to index 1 so each remove hits a still valid index; with
			// four pages it removes 3, 2 and 1 and leaves page 0.
			for(int i = mFragments.size()-1; i > 0; i--) {
				mFragments.remove(i);
				mTitles.remove(i);
			}
		}

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        public String getPageTitleStr(int position) {
            return mTitles.get(position);
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
		// The cast requires the app's Application to be a KidsMindApplication; the profile id,
		// token, login state and config values all come from it later.
		application = (KidsMindApplication) mAct.getApplication();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		//取消MessageQueue中待处理的更新检查消息
		if(mHandler != null) {
			Log.e("liqy", "ToysFragments onDetach");
			// onViewCreated posts message 1 for the delayed update check; removing it here keeps
			// that check from running after the fragment has left its activity.
			mHandler.removeMessages(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("liqy", "ToysFragments onCreate");
	}

	public void changeTabLayoutMarginLeft(int _left) {
        // The tab strip's layout params must be RelativeLayout.LayoutParams, meaning it sits in a
        // RelativeLayout; otherwise this cast throws.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLayout.getLayoutParams();
        lp.leftMargin = _left;
        mTabLayout.setLayoutParams(lp);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tongle_fragments, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        // Captured before the categories load, so parseCategorys reads the selection of this
        // profile and onResume has a value to compare against.
        profileId = application.getProfileId();
		categoryItemList = new ArrayList<UGCCategoryItem>();
        userSelectedList = new ArrayList<UGCCategoryItem>();
        // Child manager, so the pager pages and the sort overlay belong to this fragment rather
        // than to the activity.
        fragmentManager = getChildFragmentManager();
        content_area = (FrameLayout) view.findViewById(R.id.content_area);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTabLayout= (TabLayout) view.findViewById(R.id.sliding_tabs);
        imgHead = (ImageView) view.findViewById(R.id.img_head);
        imgVip = (ImageView) view.findViewById(R.id.img_vip_logo);
        imgHead.setOnClickListener(this);
        view.findViewById(R.id.img_exchange).setOnClickListener(this);
        view.findViewById(R.id.img_action).setOnClickListener(this);
        view.findViewById(R.id.img_mall).setOnClickListener(this);
        view.findViewById(R.id.img_camera).setOnClickListener(this);
        view.findViewById(R.id.sort_category).setOnClickListener(this);

		// The update check runs 6000 ms after the view is created and goes through the handler so
		// onDetach can cancel it.
		mHandler = new ToysFragmentHandler(this);
		mHandler.sendEmptyMessageDelayed(1, 6000);
        reqAllCategorys();
	}

	private void reqAllCategorys() {
		String url = "https://api.toyapp.example/video/pulic/category/list.do";
		ProtocolRequest request = new ProtocolRequest();
		String json = request.toJsonString();
		try {
			// The token is added to the request JSON; if parsing fails, the JSON is sent as built,
			// without a token.
			JSONObject jsonObject = new JSONObject(json);
			jsonObject.put("token",application.getToken());
			json = jsonObject.toString();
		}catch (Exception e){
			e.printStackTrace();
		}

        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                parseCategorys(response);
            }
        });
    }

	private void parseCategorys(String response) {
        UGCCategoryResponse resp = GsonUtil.parse(response, UGCCategoryResponse.class);
        // On a null or failed response nothing is built, so adapter stays null, which
        // refreshCategoryByUserChange checks for.
        if(resp != null && resp.isSucess())
        {
            categoryItemList.addAll(resp.getData());
			// The selection key contains the profile id, so profile 7 reads
			// "sp_user_7_selected_categroy_list"; with nothing saved, every category is shown in
			// server order.
			List<UGCCategoryItem> tempList = (List<UGCCategoryItem>) AppUtils.getListSharedPreferences(mAct, "sp_user_" + profileId + "_selected_categroy_list", null);
			if(tempList == null) {
				userSelectedList.addAll(categoryItemList);
			} else {
				userSelectedList.addAll(tempList);
			}
            // The recommendation page and its tab are added first so they sit at index 0, the one
            // entry that removeAllFragment and the tab removal loops keep.
            adapter = new IndexTabFragmentPagerAdapter(fragmentManager);
            toysRecommendationFragments = ToysRecommendationFragments.newInstance();
            adapter.addFragment(toysRecommendationFragments, mAct.getResources().getString(R.string.ugc_recommend_title));
            mTabLayout.addTab(mTabLayout.newTab().setText(mAct.getResources().getString(R.string.ugc_recommend_title)));

			doEditCategory();
        }
    }

	public void refreshCurrentItem(int requestCode, String videoId) {
		if(mViewPager != null) {
			// Forwards the video id to the primary page; the two page types expose differently
			// named refresh methods.
			Fragment fragment = adapter.getCurentFragment(mViewPager.getCurrentItem());
			if(fragment != null) {
				if(fragment instanceof ToysRecommendationFragments) {
					((ToysRecommendationFragments)fragment).refreshItemBySerieId( videoId);
				} else if (fragment instanceof UGCIndexCategoryFragments) {
					((UGCIndexCategoryFragments)fragment).refreshItemByVideoId(videoId);
				}
			}
		}
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i("liqy", "ToysFragments setUserVisibleHint isVisibleToUser="+isVisibleToUser + ", isVisible()="+isVisible());
		// Guards calls made before onViewCreated or before the categories load, when there is no
		// pager or pager adapter yet; otherwise the hint is passed on to the visible child page.
		if(mViewPager != null && mViewPager.getAdapter() != null) {
			Fragment fragment = adapter.getCurentFragment(mViewPager.getCurrentItem());
			if(fragment != null) {
				if(fragment instanceof ToysRecommendationFragments) {
					((ToysRecommendationFragments)fragment).setUserVisibleHint(isVisibleToUser);
				} else if (fragment instanceof UGCIndexCategoryFragments) {
					((UGCIndexCategoryFragments)fragment).setUserVisibleHint(isVisibleToUser);
				}
			}
		}
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
	public void onResume() {
		super.onResume();
		BaiduUtils.onResume(mAct);
        // The active profile may have changed while another screen was in front; only then are the
        // tabs rebuilt from the new profile's saved selection.
        if(profileId != application.getProfileId()) {
            profileId = application.getProfileId();
            refreshCategoryByUserChange();
        }
        // Redrawn on every resume so login or VIP changes made elsewhere show in the header.
        initHeadImage();
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduUtils.onPause(mAct);
	}

	@Override
	public void	onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		Log.e("liqy", "onRequestPermissionsResult, requestCode="+requestCode);
		// 权限请求被中断时数组为空
		if (permissions.length == 0 || grantResults.length == 0) {
			return;
		}
		// The branch is chosen by the first permission's name, not by requestCode: camera opens
		// the scanner, and storage shows the update dialog from the stored updateResponse. A
		// denial does nothing.
		if(permissions[0].equals( Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent();
			intent.setClass(mAct, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (permissions[0].equals( Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showUpdateDialog();
		}
	}

	public void doDragSortResult(boolean result, List<UGCCategoryItem> choseTabs) {
		Log.e("liqy", "ToysFragments doDragSort result="+result);
		// A true result means the user confirmed a new selection: it is saved under this profile's
		// key, copied into userSelectedList, and every tab and page after the first is rebuilt.
		if(result) {
			isResortFinish = false;
            AppUtils.setListSharedPreferences(mAct, "sp_user_" + profileId + "_selected_categroy_list", choseTabs);
			userSelectedList.clear();
            userSelectedList.addAll(choseTabs);
			// Removing tabs from the end down to index 1 keeps the recommendation tab, matching
			// adapter.removeAllFragment.
			for(int i=mTabLayout.getTabCount()-1; i > 0; i--) {
				mTabLayout.removeTabAt(i);
			}
			adapter.removeAllFragment();
            doEditCategory();
		}
		// Whatever the result, the sort overlay is removed and its container is hidden again.
		FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(dragSortFragment).commit();
        content_area.setVisibility(View.GONE);
	}

	private void refreshCategoryByUserChange() {
		Log.e("liqy", "refreshCategoryByUserChange profileId="+profileId);
		// Before the categories have loaded there are no tabs to rebuild. When they arrive,
		// parseCategorys reads the selection of the new profileId.
		if(adapter == null) {
			return;
		}
		// Set before the tabs change so selections fired during the rebuild do not move the pager;
		// doEditCategory resets it.
		isResortFinish = false;
        userSelectedList.clear();
		List<UGCCategoryItem> tempList = (List<UGCCategoryItem>) AppUtils.getListSharedPreferences(mAct, "sp_user_" + profileId + "_selected_categroy_list", null);
		if(tempList == null) {
			userSelectedList.addAll(categoryItemList);
		} else {
			userSelectedList.addAll(tempList);
		}
        for(int i=mTabLayout.getTabCount()-1; i > 0; i--) {
            mTabLayout.removeTabAt(i);
        }
        adapter.removeAllFragment();
        doEditCategory();
    }

    private void  doEditCategory() {
		// Each selected category gets a new page created from its id and a tab with its name, both
		// appended after the recommendation entry, so tab i and page i stay aligned.
		for(UGCCategoryItem item: userSelectedList) {
			String title = item.getName();

			adapter.addFragment(UGCIndexCategoryFragments.newInstance(item.getId()), title);
			mTabLayout.addTab(mTabLayout.newTab().setText(title));
		}
		// Setting the adapter again makes the pager take up the new page count after the lists
		// changed.
		mViewPager.setAdapter(adapter);
		// One page listener per rebuild, not one more each time, so page events are logged once.
		mViewPager.clearOnPageChangeListeners();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Position 2, for example, logs the event "find_nav_recomm_video_list2" with that
				// page's title; selecting the matching tab keeps the strip in step with swipes.
				BaiduUtils.onEvent(mAct, "find_nav_recomm_video_list"+position, adapter.getPageTitleStr(position));
				TabLayout.Tab tab = mTabLayout.getTabAt(position);
				tab.select();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps move the pager only outside a rebuild; the selected tab's index equals
                // the page index.
                if(isResortFinish) {
                    int position = mTabLayout.getSelectedTabPosition();
                    mViewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

		// The limit equals the number of category pages, one less than the page count, so with 3
		// categories (4 pages) every page lies within 3 of the current one and none is destroyed
		// while swiping.
		mViewPager.setOffscreenPageLimit(userSelectedList.size());


		// Each rebuild returns to the recommendation page; only then are tab selections allowed to
		// move the pager again.
		mViewPager.setCurrentItem(0);
		isResortFinish = true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
            case R.id.img_action:
            {
				Intent intent = new Intent(mAct, ActionActivity.class);
				startActivity(intent);
				BaiduUtils.onEvent(mAct, "web_action", getString(R.string.web_action));
            }
			break;
		case R.id.img_head:
		{
            // A logged-out tap opens BaseActivity with name 2, the same intent login() builds; a
            // logged-in tap opens the personal page.
            if (!application.isLogin()) {
                Intent intent = new Intent(mAct, BaseActivity.class);
                intent.putExtra("name", 2);
                mAct.startActivity(intent);
            } else {
				BaiduUtils.onEvent(mAct, "click_settings_personal_page", mAct.getString(R.string.personal_page_new));
                Intent intent = new Intent(mAct, PersonalQzoneActivity.class);
				mAct.startActivity(intent);
            }
		}	
			break;
		case R.id.img_exchange:
			BaiduUtils.onEvent(mAct, "main_nav_item_exchange", getResources().getString(R.string.exchange));
			ExchangeDialog dialog = new ExchangeDialog(mAct);
			dialog.show();
			break;
		case R.id.img_mall:
		{
			String url = application.getAppConfig("shoppingURL");
			Log.e("liqy", "shoppingURL=" + url);
			// The mall opens only when the app config holds a non-empty shoppingURL; otherwise the
			// tap does nothing.
			if (!StringUtils.isEmpty(url)) {
				Intent intent = new Intent(mAct, MallActivity.class);
				intent.putExtra("shopping_url", url);
				startActivity(intent);
				BaiduUtils.onEvent(mAct, "entry_toy_mall", getString(R.string.entry_toy_mall));
			}
		}
			break;
		case R.id.img_camera:
		{
			
			Intent intent = null;
			if (!judgeLogin()) {
				login();
			} else {
				BaiduUtils.onEvent(mAct, "main_nav_item_scan", getResources().getString(R.string.scan));
				// Runtime permissions exist from Android M on; earlier versions grant the camera
				// at install, so the scanner opens directly there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int cameraPermission = mAct.checkSelfPermission(Manifest.permission.CAMERA);
					if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
						// Returns without opening the scanner; the CAMERA branch of
						// onRequestPermissionsResult opens it after a grant.
						mAct.requestPermissions(new String[]{Manifest.permission.CAMERA}, 610);
						return;
					} else {
						intent = new Intent();
						intent.setClass(mAct, MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else {
					intent = new Intent();
					intent.setClass(mAct, MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
			break;
		case R.id.sort_category:
        {
			BaiduUtils.onEvent(mAct, "main_nav_category_sort", getResources().getString(R.string.main_nav_category_sort));
            // The overlay shows in content_area with both the current selection and the full pool;
            // doDragSortResult removes it and hides the container.
            content_area.setVisibility(View.VISIBLE);
            dragSortFragment = DragSortFragment.newInstance(userSelectedList, categoryItemList);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_area, dragSortFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
		default:
			break;
		}
	}

	private boolean judgeLogin() {
		return application.isLogin();
	}

	private void login() {
		Intent intent = new Intent(mAct, BaseActivity.class);
		intent.putExtra("name", 2);
		startActivity(intent);
	}

	private void initHeadImage() {
		ProfileItem profileItem = application.getProfile();
		if (profileItem != null) {
			initHead(profileItem);
		} else {
			application.reqProfile(new OnReqProfileResult());
		}
	}

	/**
	 * Callback for the profile request started by initHeadImage; only success is handled, the
	 * other two callbacks do nothing.
	 */
	private class OnReqProfileResult implements OnSucessListener {
		@Override
		public void sucess() {
			ProfileItem profileItem = application.getProfile();
			boolean isDestroy = false;
			// isDestroyed needs API 17; on older versions isDestroy stays false and the head is
			// drawn regardless.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				isDestroy = mAct.isDestroyed();
			}
			if (profileItem != null  && !isDestroy) {
				initHead(profileItem);
			}

		}

		@Override
		public void create(String msg) {

		}

		@Override
		public void fail(String msg) {

		}
	}

	private void initHead(ProfileItem profileItem) {
		// The VIP badge follows the application's VIP flag on every call.
		if (application.isVip()) {
			imgVip.setVisibility(View.VISIBLE);
		} else {
			imgVip.setVisibility(View.GONE);
		}

		// Logged in with an empty image url leaves the current image unchanged; logged out resets
		// it to the default head.
		if(application.isLogin()) {
			String imgUrl = profileItem.getImgUrl();
			if (!StringUtils.isEmpty(imgUrl)) {
				// Glide crops the image into a circle and shows the default head while loading and
				// on error.
				Glide.with(mAct).load(imgUrl).centerCrop().bitmapTransform( new GlideCircleTransform(mAct)).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(imgHead);
			}
		}else{
			imgHead.setImageResource(R.drawable.head_default);
		}
	}

	/**
	 * Holds the fragment only weakly, so a queued message does not keep a gone fragment in memory;
	 * once it is collected the message does nothing.
	 */
	static class ToysFragmentHandler extends Handler {

		private WeakReference<ToysFragments> mFragment;

		public ToysFragmentHandler(ToysFragments fragment) {
			mFragment = new WeakReference<ToysFragments>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ToysFragments fragment = mFragment.get();
			if (fragment != null) {
				switch (msg.what) {
					case 1:
						Log.e("liqy", "ToysFragments handleMessage");
						fragment.reqAppUpdate();
						break;
					default:
						break;
				}

			}
		}

	}

	/**
	 * The update request sends the base protocol JSON, with no token added.
	 */
	private void reqAppUpdate() {
		String url = "https://api.toyapp.example/app/upgrade.do";
		ProtocolRequest request = new ProtocolRequest();
		String json = request.toJsonString();

		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				AppUpdateResponse resp = GsonUtil.parse(response, AppUpdateResponse.class);
				if(resp != null && resp.isSucess()) {
					// Stored before any permission request so showUpdateDialog can read it later
					// from onRequestPermissionsResult.
					updateResponse = resp;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int storagePermission = mAct.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (storagePermission != PackageManager.PERMISSION_GRANTED) {
							mAct.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 611);
						} else {
							showUpdateDialog();
						}
					} else {
						showUpdateDialog();
					}
				}
			}
		});
	}

	private void showUpdateDialog() {
		// The url and checksum are read once and handed to the download task in both branches
		// below.
		final String url = updateResponse.getUpgradeUrl();
		final String md5 = updateResponse.getChecksum();
		boolean isWifi = AppUtils.isWifi(mAct);

		if(isWifi) {
			// WiFi下先静默下载，完成后提示安装
			FileAsyncTaskDownload.DownLoadingListener listener = new FileAsyncTaskDownload.DownLoadingListener() {
				@Override
				public void onProgress(int rate) {

				}

				@Override
				public void downloadFail(String err) {

				}

				@Override
				public void downloadSuccess(final String path) {
					final UpdateDialog dialog = new UpdateDialog(mAct);
					dialog.show();
					dialog.setUpgradeDesc(updateResponse.getDescription());
					dialog.setVersion(updateResponse.getAppVersion());
					// Only OK acts: it dismisses the dialog and installs the file at the
					// downloaded path; cancel leaves the dialog to close itself.
					dialog.setBtnListener(new UpdateDialog.BtnListener() {

						@Override
						public void okClick() {
							dialog.dismiss();
							AppUtils.installApk(mAct, path);
						}

						@Override
						public void cancelClick() {
						}
					});
					dialog.showInstall();
				}
			};
			FileAsyncTaskDownload ftd = new FileAsyncTaskDownload();
			ftd.setProgressListener(listener);
			ftd.execute(url, md5);
		} else {
			// 非WiFi下由用户确认后再下载
			final FileAsyncTaskDownload ftd = new FileAsyncTaskDownload();
			final UpdateDialog dialog = new UpdateDialog(mAct);
			dialog.show();
			dialog.setUpgradeDesc(updateResponse.getDescription());
			dialog.setVersion(updateResponse.getAppVersion());
			dialog.setBtnListener(new UpdateDialog.BtnListener() {

				@Override
				public void okClick() {
					FileAsyncTaskDownload.DownLoadingListener listener = new FileAsyncTaskDownload.DownLoadingListener() {
						@Override
						public void onProgress(int rate) {
							// Download progress is shown in the still open dialog.
							dialog.setRateText(rate);
						}

						@Override
						public void downloadFail(String err) {
							// On failure a toast reports it and the dialog closes; nothing
							// retries.
							Toast.makeText(mAct, getString(R.string.download_error), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}

						@Override
						public void downloadSuccess(String path) {
							// The dialog closes before installation starts from the downloaded
							// file.
							dialog.dismiss();
							AppUtils.installApk(mAct, path);
						}
					};
					ftd.setProgressListener(listener);
					ftd.execute(url, md5);
				}

				@Override
				public void cancelClick() {
					// Cancel only sets the task's canceled flag; if OK was never pressed, the task
					// was never started.
					ftd.setCanceled(true);
				}
			});
		}
	}
}
