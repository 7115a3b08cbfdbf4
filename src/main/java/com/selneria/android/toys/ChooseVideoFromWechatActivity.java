/*
 * Scans a fixed folder under external storage for mp4 videos and shows them in a four-column grid
 * that grows ten items at a time. Tapping a cell opens PreviewVideoActivity with that video's
 * path. onCreate builds the grid and starts searchWeixinVideoTask once storage permission is held:
 * directly below API 23, otherwise here or from the permission callback. The task's background
 * step fills sysVideoList through addVideoItem, reverses it and computes sumPage. onPostExecute
 * then copies the first page into weichatVideoList, the list the adapter shows, and the next-page
 * listener appends later pages through appendNextPage and showList.
 */
package com.selneria.android.toys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.VideoThumbLoader;
import com.selneria.android.toys.views.refresh.HeaderSpanSizeLookup;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class ChooseVideoFromWechatActivity extends Activity {
    private TextView no_data;
    /**
     * Every mp4 found by the scan, after dropping repeated file names and reversing the order. The
     * adapter never indexes it; showList only reads its size.
     */
    private List<VideoInfo> sysVideoList = null;
    /**
     * The prefix of sysVideoList that is currently shown. The adapter's item count, its bindings
     * and its click targets all index into this list.
     */
    private List<VideoInfo> weichatVideoList = null;
    private VideoGridViewAdapter mAdapter;
    /**
     * Screen width in pixels. onCreate sets it before the adapter exists, so every ViewHolder sees
     * the real value when it sizes its cell.
     */
    private int screenWidth = 0;
    private ProgressBar progress_loading;
    /**
     * Root folder of the scan. It is built from the external storage path when the activity object
     * is constructed.
     */
    private final String weixinTempPath = Environment.getExternalStorageDirectory().getPath()+"/tencent/MicroMsg";

    class VideoGridViewAdapter extends RecyclerView.Adapter<VideoGridViewAdapter.ViewHolder> {
	private VideoThumbLoader mVideoThumbLoader = new VideoThumbLoader();

	public VideoGridViewAdapter() {}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public int getItemCount() {
	    // Returns 0 for a null or empty list, so the grid stays empty until the first page has
	    // been appended.
	    return (weichatVideoList != null && weichatVideoList.size() > 0) ? weichatVideoList.size() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
	    // create a new view
	    LayoutInflater mInflater = LayoutInflater.from(ChooseVideoFromWechatActivity.this);
	    View view = mInflater.inflate(R.layout.choose_video_grid_item, viewGroup, false);
	    return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
	    try {
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.cameraView.setVisibility(View.GONE);
		// The tag records the path this recycled view was last bound to. The default icon replaces
		// any earlier picture before the thumbnail is requested. If anything here throws, the tag
		// is set to an empty string and the default icon stays.
		viewHolder.imageView.setTag(weichatVideoList.get(position).getPath());
		viewHolder.imageView.setImageResource(R.drawable.cartoon_icon_default);
		mVideoThumbLoader.showThumbByAsynctack(weichatVideoList.get(position).getPath(), viewHolder.imageView);
	    } catch (Exception e) {
		viewHolder.imageView.setTag("");
		viewHolder.imageView.setImageResource(R.drawable.cartoon_icon_default);
		e.printStackTrace();
	    }
	    viewHolder.imageView.setBackgroundResource(R.drawable.empty);
	    // The listener captures the position at bind time. A click sends that item's path to
	    // PreviewVideoActivity under the "video_url" extra.
	    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    Intent intent = new Intent(ChooseVideoFromWechatActivity.this, PreviewVideoActivity.class);
		    intent.putExtra("video_url", weichatVideoList.get(position).getPath());
		    startActivity(intent);
		}
	    });
	}

	class ViewHolder extends RecyclerView.ViewHolder {
	    View itemView;
	    public ImageView imageView;
	    public ImageView cameraView;

	    public ViewHolder(View itemView) {
		super(itemView);
		this.itemView = itemView;
		imageView = (ImageView) itemView.findViewById(R.id.app_icon);
		cameraView = (ImageView) itemView.findViewById(R.id.camera_icon);
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		// Cells are square, each a quarter of the width less 20 pixels, to fit the four grid
		// columns. At 1080 pixels wide, each cell is (1080-20)/4 = 265 pixels.
		para.width = (screenWidth-20)/4;
		para.height = para.width;
		imageView.setLayoutParams(para);
	    }
	}
    }

    /**
     * Holds one found file: its absolute path, its file name as both title and display name, and
     * the fixed mime type "video/mp4", as addVideoItem fills them in.
     */
    class VideoInfo {
        private String path;
        private String title;
        private String displayName;
        private String mimeType;
	private ImageView videoPreview;
	private String thumbPath;

	public String getThumbPath() {
	    return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
	    this.thumbPath = thumbPath;
	}

	public String getPath() {
	    return path;
	}

	public void setPath(String path) {
	    this.path = path;
	}

	public String getTitle() {
	    return title;
	}

	public void setTitle(String title) {
	    this.title = title;
	}

	public String getDisplayName() {
	    return displayName;
	}

	public void setDisplayName(String displayName) {
	    this.displayName = displayName;
	}

	public String getMimeType() {
	    return mimeType;
	}

	public void setMimeType(String mimeType) {
	    this.mimeType = mimeType;
	}

	public ImageView getVideoPreview() {
	    return videoPreview;
	}

	public void setVideoPreview(ImageView videoPreview) {
	    this.videoPreview = videoPreview;
	}
    }


    private RefreshRecyclerView mPullToRefreshView;

    /**
     * Adds mSpace pixels to the left of and below each item; onCreate passes 1 pixel.
     */
    class PaddingItemDecoration extends RecyclerView.ItemDecoration {
	private int mSpace;

	public PaddingItemDecoration(int space) {
	    this.mSpace = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	    super.getItemOffsets(outRect, view, parent, state);
	    outRect.left = mSpace;
	    outRect.bottom = mSpace;
	}
    }

    public boolean isPhone = true;
    /**
     * Number of pages, rounded up from count / onePage and computed by the scan.
     */
    private int sumPage = 0;
    private int onePage = 10;
    /**
     * Number of pages already copied into weichatVideoList. The next-page listener compares it
     * with sumPage to decide whether more can load.
     */
    private int currentPage = 0;

    /**
     * Notifies the adapter, swaps between the empty text and the grid, and ends the loading
     * indicators. Without hasClear, range is the count just appended at the end: with 10 items
     * shown and 3 new ones, the insert starts at 13-3 = 10. The empty check reads sysVideoList, so
     * the empty text shows only when the scan found nothing. Load-more is switched back on at
     * every call.
     */
    private void showList(int range, boolean hasClear) {
	if (hasClear) {
	    mAdapter.notifyDataSetChanged();
	} else {
	    mAdapter.notifyItemRangeInserted(weichatVideoList.size()-range, range);
	}
	if (sysVideoList.size() == 0) {
	    no_data.setVisibility(View.VISIBLE);
	    mPullToRefreshView.setVisibility(View.GONE);
	} else {
	    no_data.setVisibility(View.GONE);
	    mPullToRefreshView.setVisibility(View.VISIBLE);
	}
        progress_loading.setVisibility(View.GONE);
	mPullToRefreshView.refreshComplete();
	mPullToRefreshView.setLoadMoreEnable(true);
    }

    private void appendNextPage() {
	// Copies one page into the visible list: indices onePage*currentPage up to that plus onePage,
	// stopping at the end of sysVideoList. With 23 videos, page 2 copies only indices 20 to 22.
	// currentPage advances even when nothing is copied.
	for (int k = (onePage*currentPage); (k < (onePage*currentPage+onePage)) && (k < sysVideoList.size()); k++) {
	    weichatVideoList.add(sysVideoList.get(k));
	}
	currentPage++;
	Log.e("appdebug", "currentPage="+currentPage+", sumPage="+sumPage);
    }

    /**
     * Background scan. Every subfolder of the root whose name is 32 or more characters long
     * contributes the mp4 files of its "video" subfolder.
     */
    private class searchWeixinVideoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
	    List<String> fileNameList = new ArrayList<String>();
            try {
		File weixinRootFile = new File(weixinTempPath);
		if (weixinRootFile.exists() && weixinRootFile.isDirectory()) {
		    File[] weixinTopFile = weixinRootFile.listFiles();
		    for (int i = 0; i < weixinTopFile.length; i++) {
			File topFileItem = weixinTopFile[i];
			String topFileItemName = topFileItem.getName();
			int topFileItemLen = topFileItemName.length();
			if (topFileItem.isDirectory()) {
				Log.e("appdebug", topFileItemName+" length="+topFileItemLen);
				if (topFileItemLen >= 32) {
						fileNameList.add(topFileItemName);
					}
				}
			}
		}
		    // Folders are visited in listFiles order. findVideoExists keeps only the first file
		    // seen under each name, so a same-named file in a later folder is dropped.
		    for (int j = 0; j < fileNameList.size(); j++) {
					addVideoItem(weixinTempPath+"/"+fileNameList.get(j)+"/"+"video");
			}
	
			// Reversing puts the files collected last at the top of the grid.
			Collections.reverse(sysVideoList);
	
			int resultCount = sysVideoList.size();
			// Ceiling division: 23 results give 23/10 = 2, plus 1 for the remainder, making 3
			// pages. Exactly 20 give 2 pages, and 0 results give 0.
			sumPage = resultCount/onePage+(resultCount%onePage==0?0:1);
			if (sumPage == 0 && resultCount > 0) {
				sumPage = 1;
			}
            } catch (Exception e) {
                // An exception ends the scan early, but doInBackground still returns and
                // onPostExecute shows whatever was already collected.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
			// Runs on the UI thread after the scan has filled sysVideoList. The first page is copied
			// into the shown list here, on the UI thread, and a full rebind is used rather than a
			// range insert.
			//初始化默认数据
			appendNextPage();
			showList(weichatVideoList.size(), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Phones are locked to portrait and other devices to landscape. isPhone records which was
	// chosen, for the button sizing below.
	if (ScreenUtils.isPhone(this)) {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    isPhone = true;
	} else {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    isPhone = false;
	}
	setContentView(R.layout.choose_video_activity);
	progress_loading = (ProgressBar)findViewById(R.id.progress_loading);
	progress_loading.setVisibility(View.VISIBLE);
	no_data = (TextView)findViewById(R.id.no_data);

	((TextView)findViewById(R.id.choose_video_title)).setText(R.string.wechat_video_title);
	View exit_btn = findViewById(R.id.exit_btn);
	if (!isPhone) {
	    // On non-phone devices, the first child of the exit button is resized to the landscape
	    // dimensions. This needs exit_btn to be a ViewGroup with at least one child.
	    View sub_btn = ((ViewGroup)exit_btn).getChildAt(0);
	    ViewGroup.LayoutParams lp = sub_btn.getLayoutParams();
	    lp.width = getResources().getDimensionPixelSize(R.dimen.global_exit_button_width_land);
	    lp.height = getResources().getDimensionPixelSize(R.dimen.global_exit_button_height_land);
	    sub_btn.setLayoutParams(lp);
	}
	exit_btn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onBackPressed();
	    }
	});

	DisplayMetrics metric = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metric);
	int width = metric.widthPixels;     // 屏幕宽度（像素）
	screenWidth = width; 
	int height = metric.heightPixels;   // 屏幕高度（像素）
	int densityDpi = metric.densityDpi;  // 屏幕密度（120/160/240/320）
	Log.e("appdebug", "width="+width+", height="+height+", densityDpi="+densityDpi);

	// Both lists are created before the adapter is attached and before the scan task can start
	// adding to sysVideoList.
	sysVideoList = new ArrayList<VideoInfo>();
	weichatVideoList = new ArrayList<VideoInfo>();
	mPullToRefreshView = (RefreshRecyclerView)findViewById(R.id.content_list);
	mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
		android.R.color.holo_green_light,
		android.R.color.holo_orange_light,
		android.R.color.holo_red_light);
	mAdapter = new VideoGridViewAdapter();
	mPullToRefreshView.setAdapter(mAdapter);
	// Four columns match the cell width computed in ViewHolder. The span lookup is built from the
	// view's header adapter and this span count.
	final GridLayoutManager manager = new GridLayoutManager(this, 4);
	HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(mPullToRefreshView.getHeaderAdapter(), manager.getSpanCount());
	manager.setSpanSizeLookup(lookup);
	mPullToRefreshView.setLayoutManager(manager);
	mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(1));
	// Pull-to-refresh is off at the start, so data arrives only through the initial scan and the
	// next-page callback.
	mPullToRefreshView.setRefreshEnable(false);
	mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
	    @Override
	    public void onNextPage() {
		// While pages remain, the spinner shows and the next page is appended 150 ms later on the
		// UI thread, then inserted as a range. Once every page is shown, load-more is switched off
		// and a tip is shown instead.
		if (currentPage < sumPage) {
		    setRefreshing(true);
		    mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
			    int beforeCount = weichatVideoList.size();
			    appendNextPage();
			    showList(weichatVideoList.size()-beforeCount, false);
			}
		    }, 150);
		} else {
		    mPullToRefreshView.setLoadMoreEnable(false);
		    showTips(R.string.is_last_page);
		}
	    }
	});

	((KidsMindApplication)getApplication()).addActivity(this);

        // From API 23, storage access must be granted at run time. The scan starts here only if
        // access is already granted; otherwise onRequestPermissionsResult either starts it or
        // closes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);
            } else {
                new searchWeixinVideoTask().executeOnExecutor(Executors.newCachedThreadPool(), "");
            }
        } else {
            new searchWeixinVideoTask().executeOnExecutor(Executors.newCachedThreadPool(), "");
        }
    }

    /**
     * Showing the spinner also disables pull-to-refresh, and hiding it enables pull-to-refresh
     * again.
     */
    private void setRefreshing(boolean refreshing) {
	mPullToRefreshView.setRefreshEnable(!refreshing);
	mPullToRefreshView.setRefreshing(refreshing);
    }

    private void showTips(int id) {
	// Short snackbar anchored to the grid, with its text recoloured and centred horizontally.
	Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
	TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
	tv.setTextColor(getResources().getColor(R.color.primary));
	tv.setGravity(Gravity.CENTER_HORIZONTAL);
	snack.show();
    }

    /**
     * Adds every non-empty file in the folder whose text after the last dot is "mp4", in any
     * letter case. A name with no dot is compared as a whole. A missing path, or a path that is a
     * plain file, adds nothing.
     */
    private void addVideoItem(String videoPath) {
	File file = null;
	try {
	    file = new File(videoPath);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (file != null && file.exists() && file.isDirectory()) {
	    File[] subFile = file.listFiles();
	    if (subFile == null) {
		// An unreadable account folder is skipped; the other folders are still scanned.
		return;
	    }
	    Log.i("appdebug", videoPath+" video file length="+subFile.length);
	    for (int i = 0; i < subFile.length; i++) {
	        String fileExt = subFile[i].getName().substring(subFile[i].getName().lastIndexOf(".")+1).toLowerCase(Locale.getDefault());
		if (subFile[i].isFile() && subFile[i].length() > 0 && (fileExt.equals("mp4"))) {
		    VideoInfo info = new VideoInfo();
		    info.setPath(subFile[i].getAbsolutePath());

		    Log.e("appdebug", "Path:" + info.getPath());

		    info.setTitle(subFile[i].getName());
		    Log.e("appdebug", "Title:" + info.getTitle());
		    info.setDisplayName(subFile[i].getName());

		    Log.e("appdebug", "DisplayName:" + info.getDisplayName());
		    info.setMimeType("video/mp4");
		    Log.e("appdebug", "MimeType:" + info.getMimeType());
		    // A file is skipped when a file with the same display name was already collected from
		    // any folder.
		    if (!findVideoExists(info.getDisplayName())) {
			sysVideoList.add(info);
		    }
		}
	    }
	}
    }

    /**
     * Compares against every collected item, using exact, case-sensitive name matching.
     */
    private boolean findVideoExists(String name) {
	    int j = sysVideoList.size();
    	for (int i = 0; i < j; i++) {
    		if (sysVideoList.get(i).getDisplayName().equals(name)) {
				return true;
			}
    	}
	    return false;
    }

    /**
     * Handles only request code 666 from onCreate. The scan starts when the first result grants
     * write storage. Any other outcome closes the activity, including an empty result from an
     * interrupted request.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
	switch (requestCode) {
	    case 666:
		if (permissions.length > 0 && grantResults.length > 0
			&& permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new searchWeixinVideoTask().executeOnExecutor(Executors.newCachedThreadPool(), "");
		} else {
		    finish();
		}
		break;
	}
    }


    @Override
    protected void onDestroy() {
	// After the base teardown, the activity is removed from the application's list, which onCreate
	// added it to.
	super.onDestroy();
	((KidsMindApplication)getApplication()).finishActivity(this);
    }

    @Override
    public void onResume() {
	super.onResume();
	Log.e("appdebug", "ChooseVideoActivity onResume");
	// Forwards the resume to the shared utility with this activity; onPause makes the matching
	// call.
	BaiduUtils.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	BaiduUtils.onPause(this);
    }
}
