/*
 * Lets the user pick a video from a four-column grid. The first two tiles record a new clip with
 * the camera or open ChooseVideoFromWechatActivity, and every later tile previews one found video
 * in PreviewVideoActivity. A searchVideoTask scans the MediaStore video table and then the temp
 * directory on a background thread, and its result reaches initRecyclerView through LoadHandler
 * 200 ms after the scan ends. The first scan fills sysVideoList directly, while a rescan from
 * onRestart fills a fresh sysTempVideoList that initRecyclerView then copies over. Both lists
 * begin with two empty VideoInfo entries standing for the action tiles, so list index and grid
 * position match.
 */
package com.selneria.android.toys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.VideoThumbLoader;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class ChooseVideoActivity extends Activity {
	/**
	 * Backs the adapter. Indexes 0 and 1 hold empty placeholders for the action tiles, and video
	 * entries start at index 2.
	 */
	private List<VideoInfo> sysVideoList = null;
	/**
	 * Null except during a rescan started from onRestart. While it is non-null, setVideoList and
	 * addVideoItem write here instead of sysVideoList, so the grid keeps its old entries until
	 * initRecyclerView swaps them in.
	 */
	private List<VideoInfo> sysTempVideoList = null;
	private VideoGridViewAdapter mAdapter;
	private RefreshRecyclerView mContentList;
	private ProgressBar progress_loading;
	private RelativeLayout tips_layout;
	private ImageView tips_btn;
	/**
	 * Measured in onCreate and used by ViewHolder to size the square tiles.
	 */
	private int screenWidth = 0;
	/**
	 * openCamera records clips here, and addVideoItem scans the same directory, so recordings
	 * appear on the next scan even when MediaStore reports nothing for them.
	 */
	private final String videoTempPath = Environment.getExternalStorageDirectory().getPath() + "/kidsmind/video/temp";
	/**
	 * Output file of the current recording. It is built when the camera tile is tapped and read by
	 * openCamera and onActivityResult.
	 */
	private String videoTempUrl = "";
	/**
	 * Set when a recording returns with RESULT_OK; the next onRestart then skips one rescan and
	 * clears the flag.
	 */
	private boolean isCameraBack = false;
	private LoadHandler mHandler;
	/**
	 * Chosen in onCreate from ScreenUtils.isPhone and read there to pick orientation and exit
	 * button size.
	 */
	public boolean isPhone = true;
	/**
	 * Set while a scan runs, from its start until initRecyclerView has shown its result. Scans
	 * share the list fields, so no second scan starts meanwhile.
	 */
	private boolean isScanning = false;

	/**
	 * Runs on the main thread from LoadHandler. After a rescan it replaces the contents of
	 * sysVideoList with sysTempVideoList and drops the temporary list, so later writes go to
	 * sysVideoList until onRestart makes a new one. The first call creates and attaches the
	 * adapter, and later calls only notify it of changed data.
	 */
	private void initRecyclerView() {
		isScanning = false;
		if(sysTempVideoList != null){
			Log.e("app_log", "initRecyclerView sysTempVideoList size=" + sysTempVideoList.size());
			sysVideoList.clear();
			sysVideoList.addAll(sysTempVideoList);
			sysTempVideoList.clear();
			sysTempVideoList = null;
		}

		if (mAdapter == null) {
			mAdapter = new VideoGridViewAdapter();
			mContentList.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		progress_loading.setVisibility(View.GONE);
	}

    /**
     * Adds each non-empty regular file with an mp4 extension from the given directory, skipping
     * names already collected. A missing path, a non-directory or a listing where listFiles
     * returns null adds nothing.
     */
    private void addVideoItem(String _videoPath){
        File file = null;
        File[] subFile = null;
        try {
             file = new File(_videoPath);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(file != null && file.exists() && file.isDirectory()) {
            subFile = file.listFiles();
            if (subFile == null) {
                return;
            }
            Log.i("app_log",_videoPath + " video file length=" + subFile.length);
            for (int i = 0; i < subFile.length; i++) {
                // The extension is the text after the last dot, lower-cased: "Clip.MP4" gives
                // "mp4". A name without a dot yields the whole name, since lastIndexOf returns -1
                // and substring then starts at 0.
                String fileExt = subFile[i].getName().substring(subFile[i].getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());

                if (subFile[i].isFile() && subFile[i].length()>0 && fileExt.equals("mp4")) {
                    VideoInfo info = new VideoInfo();
                    info.setPath(subFile[i].getAbsolutePath());
                    Log.e("app_log", "Path:" + info.getPath());
                    info.setTitle(subFile[i].getName());
                    Log.e("app_log", "Title:" + info.getTitle());
                    info.setDisplayName(subFile[i].getName());
                    Log.e("app_log", "DisplayName:" + info.getDisplayName());
                    info.setMimeType("video/mp4");
                    Log.e("app_log", "MimeType:" + info.getMimeType());

                    // Deduplicates by display name against whichever list the current scan fills,
                    // so a file MediaStore already reported under the same name is not listed
                    // twice.
                    if (!findVideoExists(info.getDisplayName())){
                        if(sysTempVideoList != null){
                            sysTempVideoList.add(info);
                        }else {
                            sysVideoList.add(info);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Scanning starts at index 2 to pass over the two placeholder entries, whose display names are
	 * null. It returns false when the list holds only those two.
	 */
	private boolean findVideoExists(String _name){
		boolean result = false;
		if(sysTempVideoList == null){
			int j = sysVideoList.size();
			for(int i=2; i<j; i++){
				if(_name.equals(sysVideoList.get(i).getDisplayName())){
					result = true;
					break;
				}
			}
		}else {
			int j = sysTempVideoList.size();
			for(int i=2; i<j; i++){
				if(_name.equals(sysTempVideoList.get(i).getDisplayName())){
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones are locked to portrait and other devices to landscape. The landscape case also
		// enlarges the exit button's first child using the _land dimensions.
		if(ScreenUtils.isPhone(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isPhone = true;
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isPhone = false;
		}

		setContentView(R.layout.choose_video_activity);
		mHandler = new LoadHandler(this);

		progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
		progress_loading.setVisibility(View.VISIBLE);
		tips_layout = (RelativeLayout) findViewById(R.id.tips_layout);
		tips_btn = (ImageView) findViewById(R.id.tips_btn);
		View exit_btn = findViewById(R.id.exit_btn);

		if(!isPhone){
			ViewGroup parent = (ViewGroup)exit_btn;
			View sub_btn = parent.getChildAt(0);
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
		screenWidth = metric.widthPixels;
		int height = metric.heightPixels;
		int densityDpi = metric.densityDpi;
		Log.e("app_log", "width=" + screenWidth + ", height=" + height + ", densityDpi=" + densityDpi);
		sysVideoList = new ArrayList<VideoInfo>();
		Log.e("app_log", "ChooseVideoActivity onCreate new sysVideoList");
		mContentList = (RefreshRecyclerView) findViewById(R.id.content_list);
		mContentList.setRefreshEnable(false);
		// Four columns, matching the quarter-width tiles computed in ViewHolder.
		GridLayoutManager manager = new GridLayoutManager(this,4);
		mContentList.setLayoutManager(manager);
		PaddingItemDecoration decoration = new PaddingItemDecoration(1);
		mContentList.addItemDecoration(decoration);

		((KidsMindApplication)getApplication()).addActivity(this);

		// From Android M, storage access is granted at runtime. Without it, the scan waits for
		// onRequestPermissionsResult with request code 666.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int storagePermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (storagePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);
			} else {
				new searchVideoTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[]{""});
			}
		} else {
			new searchVideoTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[]{""});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// If storage is refused (or the request was interrupted with empty results), the activity
		// closes. If the camera is refused, nothing happens and the tile can be tapped again.
		if(requestCode == 666){
			if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new searchVideoTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[]{""});
			} else {
				finish();
			}
		}else if(requestCode == 667){
			if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("app_log", "ChooseVideoActivity onRestart");
		// A scan still running delivers its own result, so none is started beside it.
		if(!isCameraBack && !isScanning) {
			// A fresh temporary list sends this scan's results aside while the grid still shows
			// the old list.
			sysTempVideoList = new ArrayList<VideoInfo>();
			new searchVideoTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[]{""});
		}else {
			isCameraBack = false;
		}
	}

 	/**
 	 * Runs on the background thread of searchVideoTask. It adds the two placeholders, then one
 	 * entry per MediaStore video, then the mp4 files of videoTempPath. Each MediaStore entry gets
 	 * its path, title, display name and MIME type, plus a thumbnail path when one is found. With a
 	 * null cursor, only the placeholders and the temp directory entries are added.
 	 */
 	private void setVideoList() {
		if(sysTempVideoList != null){
			sysTempVideoList.add(new VideoInfo());
			sysTempVideoList.add(new VideoInfo());
		}else {
			sysVideoList.add(new VideoInfo());
			sysVideoList.add(new VideoInfo());
		}

		String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
		String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DISPLAY_NAME};

		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					VideoInfo info = new VideoInfo();
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					// Makes one extra query per video, selecting thumbnails whose VIDEO_ID equals
					// this row's _ID. Only the first match is used, and the thumbnail cursor is
					// closed either way.
					Cursor thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
					if (thumbCursor != null && thumbCursor.moveToFirst()) {
						info.setThumbPath(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
						Log.e("app_log", "ThumbPath:" + info.getThumbPath());
					}
					if (thumbCursor != null) {
						thumbCursor.close();
					}

					// If the outer cursor has been closed, the method returns at once, without
					// scanning the temp directory.
					if(cursor.isClosed()){
						return;
					}
					info.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
					Log.e("app_log", "Path:" + info.getPath());
					info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
					Log.e("app_log", "Title:" + info.getTitle());
					info.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
					Log.e("app_log", "DisplayName:" + info.getDisplayName());
					info.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
					Log.e("app_log", "MimeType:" + info.getMimeType());
					if(sysTempVideoList != null){
						sysTempVideoList.add(info);
					}else {
						sysVideoList.add(info);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

        addVideoItem(videoTempPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("app_log", "onActivityResult resultCode=" + resultCode);

		// 1000 is the request code openCamera uses, and a cancelled or failed recording leaves
		// everything unchanged. On success, the new file at videoTempUrl opens in
		// PreviewVideoActivity.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			Log.e("app_log", "video callback url=" + videoTempUrl);
			isCameraBack = true;
			Intent intent = new Intent(ChooseVideoActivity.this, PreviewVideoActivity.class);
			intent.putExtra("video_url", videoTempUrl);
			startActivity(intent);
		}
	}

	/**
	 * Reads sysVideoList directly. Positions 0 and 1 render action tiles, and every other position
	 * renders the video at the same index.
	 */
	class VideoGridViewAdapter extends RecyclerView.Adapter<VideoGridViewAdapter.ViewHolder> {
		private VideoThumbLoader mVideoThumbLoader = new VideoThumbLoader();


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			// Returns the list size with the placeholders included, or 0 for a null or empty list.
			return sysVideoList != null && sysVideoList.size() > 0 ? sysVideoList.size() : 0;
		}

		@Override
		public VideoGridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(ChooseVideoActivity.this).inflate(R.layout.choose_video_grid_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(VideoGridViewAdapter.ViewHolder viewHolder, final int position) {
			// Each branch sets both visibility flags because holders are recycled between action
			// tiles and video tiles.
			if (position == 0) {
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.icon_layout.setVisibility(View.VISIBLE);
				viewHolder.icon_layout.setBackgroundColor(getResources().getColor(R.color.upload_camera_bg));
				viewHolder.cameraView.setImageResource(R.drawable.camera_video);
				viewHolder.cameraView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap names a new file in videoTempPath, such as kids_<current
						// millis>_video.mp4, and creates its directory first. Any exception while
						// doing so is printed, and the tap carries on.
						videoTempUrl = videoTempPath + "/kids_" + System.currentTimeMillis() + "_video.mp4";

						try {
							File file = new File(videoTempUrl);
							file.getParentFile().mkdirs();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // On M and later without the camera permission, openCamera is deferred to
                        // onRequestPermissionsResult with request code 667.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
							if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
								requestPermissions(new String[] {Manifest.permission.CAMERA}, 667);
							} else {
								openCamera();
							}
						}else {
							openCamera();
						}
					}
				});

				viewHolder.imageView.setTag("");
			}else if (position == 1){
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.icon_layout.setVisibility(View.VISIBLE);
				viewHolder.icon_layout.setBackgroundColor(getResources().getColor(R.color.upload_weixin_bg));
				viewHolder.cameraView.setImageResource(R.drawable.wechat_find_video);
				viewHolder.cameraView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChooseVideoActivity.this, ChooseVideoFromWechatActivity.class);
						startActivity(intent);
					}
				});

				viewHolder.imageView.setTag("");
			}else {

				try {
					viewHolder.imageView.setVisibility(View.VISIBLE);
					viewHolder.icon_layout.setVisibility(View.GONE);
					// The default icon shows until showThumbByAsynctack supplies a thumbnail. The
					// tag holds this item's path, and it is an empty string on action tiles and
					// after a failure.
					viewHolder.imageView.setTag(sysVideoList.get(position).getPath());
					viewHolder.imageView.setImageResource(R.drawable.cartoon_icon_default);
					mVideoThumbLoader.showThumbByAsynctack(sysVideoList.get(position).getPath(), viewHolder.imageView);
				}catch (Exception e){
					viewHolder.imageView.setTag("");
					viewHolder.imageView.setImageResource(R.drawable.cartoon_icon_default);
					e.printStackTrace();
				}

				viewHolder.imageView.setBackgroundResource(R.drawable.empty);
				viewHolder.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// position is captured at bind time, so the tap opens whatever entry
						// sysVideoList holds at that index when clicked.
						Intent intent = new Intent(ChooseVideoActivity.this, PreviewVideoActivity.class);
						intent.putExtra("video_url", sysVideoList.get(position).getPath());
						startActivity(intent);
					}
				});
			}

		}

		class ViewHolder extends RecyclerView.ViewHolder {

			View itemView;
			public RelativeLayout icon_layout;
			public ImageView imageView;
			public ImageView cameraView;

			public ViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				icon_layout = (RelativeLayout) itemView.findViewById(R.id.icon_layout);
				imageView = (ImageView) itemView.findViewById(R.id.app_icon);
				cameraView = (ImageView) itemView.findViewById(R.id.camera_icon);
				ViewGroup.LayoutParams para = imageView.getLayoutParams();
				// Tiles are squares a quarter of the screen width less 20 px: a 1080 px screen
				// gives (1080 - 20) / 4 = 265 px. The same LayoutParams object sizes both the
				// thumbnail and the icon layout.
				para.width = (screenWidth - 20) / 4;
				para.height = para.width;
				imageView.setLayoutParams(para);
				icon_layout.setLayoutParams(para);
			}
		}
	}

	/**
	 * Delivers message 0 from searchVideoTask to initRecyclerView on the main thread, where
	 * onCreate built it. Other codes are ignored, as are messages arriving after the referenced
	 * activity is gone.
	 */
	private class LoadHandler extends Handler {

		private final WeakReference<ChooseVideoActivity> mTarget;

		LoadHandler(ChooseVideoActivity target) {
			mTarget = new WeakReference<ChooseVideoActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mTarget.get() != null) {
				switch (msg.what) {

					case 0:
						mTarget.get().initRecyclerView();
						break;
					default:break;
				}
			}
		}
	}

	/**
	 * Logs an event through BaiduUtils, then asks a camera app to record into videoTempUrl with
	 * EXTRA_VIDEO_QUALITY set to 1. The result returns to onActivityResult under request code
	 * 1000.
	 */
	private void openCamera(){
		BaiduUtils.onEvent(this, "user_upload_video_camera", getResources().getString(R.string.video_record));
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoTempUrl)));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 1000);
	}

	/**
	 * Each run uses a new cached thread pool. isScanning is set in onPreExecute on the main thread
	 * and cleared only by initRecyclerView, 200 ms after onPostExecute posts message 0.
	 */
	private class searchVideoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isScanning = true;
		}

		@Override
		protected String doInBackground(String... urls) {
			setVideoList();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Message msg = mHandler.obtainMessage(0);
			mHandler.sendMessageDelayed(msg, 200);

		}
	}

	/**
	 * Gives each item mSpace pixels on its left and bottom; onCreate passes 1.
	 */
	class PaddingItemDecoration extends RecyclerView.ItemDecoration{

		private int mSpace;

		public PaddingItemDecoration(int space){
			mSpace = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.left = mSpace;
			outRect.bottom = mSpace;
		}
	}

	/**
	 * Pairs with the addActivity call on the application object in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((KidsMindApplication)getApplication()).finishActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("app_log", "ChooseVideoActivity onResume");

		// 百度统计
		BaiduUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 百度统计
		BaiduUtils.onPause(this);
	}

	/**
	 * Filled by setVideoList and addVideoItem. The two placeholder entries keep every field null,
	 * and thumbPath is set only for MediaStore rows that have a thumbnail.
	 */
	class VideoInfo {

		private String path;
		private String thumbPath;
		private String title;
		private String displayName;
		private String mimeType;
		private ImageView videoPreview;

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
}
