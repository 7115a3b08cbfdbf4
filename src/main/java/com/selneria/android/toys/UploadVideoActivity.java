/*
 * Lets the user pick one of four frames from a local video as its cover, then uploads the cover
 * and the video to object storage and records the upload with the app server. Four chained
 * background tasks take frames at 20, 40, 60 and 80 percent of the duration, save each as a shrunk
 * JPEG and show it as a tile. Confirm runs three stages in order: cover upload, video upload, then
 * the save request. Each upload first posts for storage credentials and then starts the put.
 * uploadType records the finished stage, so a retry after a failure starts at the stage that
 * failed, and UploadHandler advances it from upload callbacks.
 */
package com.selneria.android.toys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.selneria.android.toys.config.AppConfig;
import com.selneria.android.toys.entity.OOSRequest;
import com.selneria.android.toys.entity.OOSResponse;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.OOSUtils;
import com.selneria.android.toys.uitls.ScreenUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

public class UploadVideoActivity extends Activity {
	private UploadHandler mHandler;
	private ProgressBar upload_process;
	private TextView do_confirm, show_tips, title, description;
	private OOSUtils oosUtils;
	private OSSAsyncTask task;
	
	private RelativeLayout video_preview0, video_preview1, video_preview2, video_preview3;
	/**
	 * Fixed local slots for the four frames, reused on every run. A slot is written at index
	 * initPreviewCount while frames are generated and read at index choosePreviewPos when the
	 * cover is uploaded.
	 */
	private final String[] video_preview_url = {Environment.getExternalStorageDirectory().getPath() + "/kidsmind/video/temp/video_preview0.jpg",
		Environment.getExternalStorageDirectory().getPath() + "/kidsmind/video/temp/video_preview1.jpg",
		Environment.getExternalStorageDirectory().getPath() + "/kidsmind/video/temp/video_preview2.jpg",
		Environment.getExternalStorageDirectory().getPath() + "/kidsmind/video/temp/video_preview3.jpg"};
	
	/**
	 * video_ext keeps the dot and is lowercased, and it becomes the extension of the remote video
	 * key.
	 */
	private String video_url = "", video_ext = "";
	private RelativeLayout[] video_preview = null;
	/**
	 * Only UploadHandler advances this value; doSubmit reads it to pick the stage to run.
	 */
	private int uploadType = 0;//0初始状态，1预览图已上传，2视频已上传
	/**
	 * Remote object keys, set in repOosInfo when each upload starts and sent by
	 * notifyUploadToKidsServer.
	 */
	private String serverVideoPreviewUrl = "";
	private String serverVideoUrl = "";
	
	public boolean isPhone = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen awake through frame extraction and the upload, which can both take a
		// while.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (ScreenUtils.isPhone(UploadVideoActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isPhone = true;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isPhone = false;
		}
		setContentView(R.layout.upload_video_activity);
		
		video_url = this.getIntent().getStringExtra("video_url");
		// Expects the intent path to have an extension: "/sdcard/v/Clip.MP4" gives ".mp4"; a path
		// without a dot makes lastIndexOf return -1 and substring throw.
		video_ext = video_url.substring(video_url.lastIndexOf(".")).toLowerCase(Locale.getDefault());
		Log.e("devlog", "UploadVideoActivity video_url=" + video_url + ", video_ext=" + video_ext);
		
		// Created on the main thread, so its messages are handled there and may touch views.
		mHandler = new UploadHandler(UploadVideoActivity.this);
		upload_process = (ProgressBar)findViewById(R.id.upload_process);
		video_preview0 = (RelativeLayout)findViewById(R.id.video_preview0);
		video_preview1 = (RelativeLayout)findViewById(R.id.video_preview1);
		video_preview2 = (RelativeLayout)findViewById(R.id.video_preview2);
		video_preview3 = (RelativeLayout)findViewById(R.id.video_preview3);
		
		video_preview0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePreviewItem(0);
			}
		});
		
		video_preview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePreviewItem(1);
			}
		});
		
		video_preview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePreviewItem(2);
			}
		});
		
		video_preview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePreviewItem(3);
			}
		});
		
		video_preview = new RelativeLayout[]{video_preview0, video_preview1, video_preview2, video_preview3};
		
		show_tips = (TextView)findViewById(R.id.show_tips);
		title = (TextView)findViewById(R.id.title);
		description = (TextView)findViewById(R.id.description);
		do_confirm = (TextView)findViewById(R.id.do_confirm);
		// Stays off until the fourth frame is ready (see onPostExecute).
		do_confirm.setEnabled(false);
		do_confirm.setClickable(false);

		findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadVideoActivity.this.finish();
			}
		});
		do_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});

		// Prefills the description with the file name minus its extension, e.g. "/sdcard/v/my
		// trip.mp4" gives "my trip".
		description.setText(video_url.substring(video_url.lastIndexOf("/") + 1, video_url.lastIndexOf(".")));
		Selection.setSelection(description.getEditableText(), description.getText().length());
		// Starts only the first frame; each task starts the next one when it finishes, so the four
		// never run at once and can share initPreviewCount.
		new generaImageTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[]{video_url});
	}
	
	private int choosePreviewPos = 0;
	/**
	 * Highlights the chosen tile and clears the other three; tapping the tile already chosen does
	 * nothing.
	 */
	private void changePreviewItem(int pos) {
		if (pos == choosePreviewPos) return;
		choosePreviewPos = pos;
		video_preview[choosePreviewPos].setBackgroundResource(R.drawable.upload_video_preview_focus);
		if (pos == 0) {
			video_preview[1].setBackgroundResource(R.drawable.empty);
			video_preview[2].setBackgroundResource(R.drawable.empty);
			video_preview[3].setBackgroundResource(R.drawable.empty);
		} else if (pos == 1) {
			video_preview[0].setBackgroundResource(R.drawable.empty);
			video_preview[2].setBackgroundResource(R.drawable.empty);
			video_preview[3].setBackgroundResource(R.drawable.empty);
		} else if (pos == 2) {
			video_preview[1].setBackgroundResource(R.drawable.empty);
			video_preview[0].setBackgroundResource(R.drawable.empty);
			video_preview[3].setBackgroundResource(R.drawable.empty);
		} else if (pos == 3) {
			video_preview[1].setBackgroundResource(R.drawable.empty);
			video_preview[2].setBackgroundResource(R.drawable.empty);
			video_preview[0].setBackgroundResource(R.drawable.empty);
		}
	}
	
	/**
	 * Ignores taps until all four frames exist, and needs a non-blank description. The button is
	 * turned off so a second tap cannot start a parallel upload; failure paths turn it back on.
	 */
	private void doSubmit() {
		if (initPreviewCount < 4) {
			return;
		}
		
		if (description.getText().toString().trim().equals("")) {
			Toast.makeText(UploadVideoActivity.this, "描述不能为空！", Toast.LENGTH_SHORT).show();
			description.requestFocus();
			return;
		}
		BaiduUtils.onEvent(UploadVideoActivity.this, "user_upload_video_upload", getResources().getString(R.string.video_upload));
		findViewById(R.id.process_layout).setVisibility(View.VISIBLE);
		do_confirm.setEnabled(false);
		do_confirm.setClickable(false);
		
		// Resumes at the unfinished stage: if the cover went up but the video failed, uploadType
		// is 1 and a retry uploads only the video.
		if (uploadType == 0) {
			//上传预览图到阿里oos
			repOosInfo(video_preview_url[choosePreviewPos]);
		} else if (uploadType == 1) {
			//预览图已经上传完毕，可以上传视频了
			repOosInfo(video_url);
		} else if (uploadType == 2) {
			//视频已经上传完毕，通知服务器
			notifyUploadToKidsServer();
		}
	}
	
	/**
	 * Posts the user's token to get storage credentials for the current stage (image type for
	 * stage 0, video type otherwise), then builds the object key and starts the put. Upload
	 * results go to the listener, which only sends handler messages, so stage changes happen on
	 * the main thread.
	 */
	public void repOosInfo(final String path) {
		final OOSUtils.OOSListener listener = new OOSUtils.OOSListener() {
			@Override
			public void onSuccess(String id) {
				// Success sends 0 after the cover and 1 after the video; the handler then moves to
				// the next stage.
				if (uploadType == 0) {
					Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				} else if (uploadType == 1) {
					Message msg = mHandler.obtainMessage(1);
					mHandler.sendMessage(msg);
				}
			}

			@Override
            public void onFailure() {
				Message msg = mHandler.obtainMessage(-1);
				mHandler.sendMessage(msg);
            }

			@Override
			public void onProcess(int currentSize, int totalSize) {
				// Sets the bar in raw sizes and uses the total as its max; the handler resets it
				// to 0 of 100 after a failure or a finished cover.
				upload_process.setProgress(currentSize);
				upload_process.setMax(totalSize);
				// Multiplies as long so large sizes do not overflow int: 512 of 2048 bytes gives
				// "25%".
				String process = ((long) currentSize*100/totalSize) + "%";
				Message msg = mHandler.obtainMessage(2);
				msg.obj = process;
				mHandler.sendMessage(msg);
			}
		};

		String url = AppConfig.ASSUME_ROLE;
		OOSRequest request = new OOSRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setAliyunApi(OOSRequest.ApiType.postObject.toString());
		if (uploadType == 0) {
			request.setType(OOSRequest.ImageType.bbs_img.toString());
		} else {
			request.setType(OOSRequest.ImageType.bbs_video.toString());
		}
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String result) {
				// The user has left the screen meanwhile: no upload is started for it.
				if (isFinishing()) {
					return;
				}
				// A null parse or a response that is not successful falls through to the failure
				// branch.
				OOSResponse res = GsonUtil.parse(result, OOSResponse.class);
				if (res != null && res.isSucess()) {
					final String endpoint = res.getData().getEndPoint();
					final String accessKeyId = res.getData().getAccessKeyId();
					final String accessKeySecret = res.getData().getAccessKeySecret();
					final String bucket = res.getData().getBucket();
					
					// The key ends in profile id then stamp with no separator: profile 42 gives
					// "<subObject>/bbs_img/42" + yyyyMMdd_HHmmss + ".jpg".
					final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
					final Date date = new Date();
					final String timeStamp = formatter.format(date);
					final int profileId = ((KidsMindApplication) getApplication()).getProfileId();
					
					// The storage client is built from the first credentials received and reused
					// for the video stage.
					if (oosUtils == null) {
						oosUtils = new OOSUtils(UploadVideoActivity.this, endpoint, accessKeyId, accessKeySecret);
					}
					if (uploadType == 0) {
						show_tips.setText("正在上传预览图");
						serverVideoPreviewUrl = res.getData().getSubObject();
						serverVideoPreviewUrl = serverVideoPreviewUrl + "/bbs_img/" + profileId + timeStamp + ".jpg";
						// Kept so onDestroy can cancel the put if the screen closes while it runs.
						task = oosUtils.asyncPutDDObject(bucket, serverVideoPreviewUrl, path, listener);
					} else {
						show_tips.setText("正在上传视频");
						serverVideoUrl = res.getData().getSubObject();
						// Same key scheme as the cover, under bbs_video and with the intent file's
						// lowercased extension.
						serverVideoUrl = serverVideoUrl + "/bbs_video/" + profileId + timeStamp + video_ext;
						task = oosUtils.asyncPutDDObject(bucket, serverVideoUrl, path, listener);
					}
				} else {
					// No credentials (network error or refusal): fails the stage like a failed upload,
					// so the button comes back for a retry.
					mHandler.sendMessage(mHandler.obtainMessage(-1));
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancels an unfinished put when the screen goes away, so the upload does not carry on for
		// a dead screen.
		if(task != null && !task.isCompleted()){
			task.cancel();
			task = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Final stage: sends the remote keys, the trimmed description, the local path and, as title,
	 * the file name without its extension (not the edited description). It succeeds only on code
	 * 200 with message "success" in any case. On failure uploadType stays 2, so a retry resends
	 * only this request.
	 */
	private void notifyUploadToKidsServer() {
		Toast.makeText(UploadVideoActivity.this, "处理中！", Toast.LENGTH_SHORT).show();
		
		String url = "https://api.upload-service.example/video/upload/save.do";
		
		SaveUploadRequest request = new SaveUploadRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setTitle(video_url.substring(video_url.lastIndexOf("/") + 1, video_url.lastIndexOf(".")));
		request.setDescription(description.getText().toString().trim());
		request.setVideoUrl(serverVideoUrl);
		request.setImgUrl(serverVideoPreviewUrl);
		request.setPath(video_url);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String result) {
				SaveUploadResponse res = GsonUtil.parse(result, SaveUploadResponse.class);
				if (res != null && res.getCode() == 200 && res.getMessage().toLowerCase().equals("success")) {
					Toast.makeText(UploadVideoActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
					exitActivityAndNotifyWeb();
				} else {
					Toast.makeText(UploadVideoActivity.this, "处理失败！", Toast.LENGTH_SHORT).show();
					do_confirm.setEnabled(true);
					do_confirm.setClickable(true);
				}
			}
		});
	}
	
	/**
	 * Body of the save request, serialized by the toJsonString it inherits; path is write-only
	 * here.
	 */
	class SaveUploadRequest extends ProtocolRequest {
		private String token, title, description, videoUrl, imgUrl, path;
		
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getVideoUrl() {
			return videoUrl;
		}
		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}
	
	/**
	 * Parsed from the save reply; doSubmit's last stage checks both fields.
	 */
	class SaveUploadResponse {
		private int code;
		private String message;
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}
	
	/**
	 * Runs after a successful save: calls the application's finishAllActivity, then closes this
	 * screen.
	 */
	private void exitActivityAndNotifyWeb() {
		((KidsMindApplication) getApplication()).finishAllActivity();
		UploadVideoActivity.this.finish();
	}
	
	/**
	 * Reads the duration in milliseconds and takes the frame whose share of it matches the frame
	 * number initPreviewCount: a 10000 ms clip gives 2000, 4000, 6000 and 8000 ms for frames 0 to
	 * 3.
	 */
	public Bitmap getVideoThumbnail(String videoPath) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(videoPath);
		int duration = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); // 毫秒
		int cutPoint = 0;
		if (initPreviewCount == 0) {
			//取1/5作为预览图
			cutPoint = (int)(duration * 0.2);
		} else if (initPreviewCount == 1) {
			//取2/5作为预览图
			cutPoint = (int)(duration * 0.4);
		} else if (initPreviewCount == 2) {
			//取3/5作为预览图
			cutPoint = (int)(duration * 0.6);
		} else if (initPreviewCount == 3) {
			//取4/5作为预览图
			cutPoint = (int)(duration * 0.8);
		}
		
		// cutPoint is in milliseconds but getFrameAtTime takes microseconds, hence the factor
		// 1000 (in long, so long videos do not overflow); e.g. 10000 ms and initPreviewCount 1 give
		// 4000 ms, passed as 4000000. CLOSEST_SYNC returns the nearest sync frame, not the exact
		// instant.
		Bitmap bitmap = media.getFrameAtTime(cutPoint * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		// The frame is already decoded, so a failed release is only logged and the bitmap is still
		// returned.
		try {
			media.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Writes the full frame as a quality-100 JPEG to slot initPreviewCount, then rewrites that
	 * file shrunk so its short side is 300. The shrink runs in finally, even after a failed write,
	 * and its result is only logged; the return value is false only when the first write threw.
	 */
	private boolean savePreviewImageToSdcard(Bitmap bitmap) {
		boolean result = true;
		FileOutputStream fos = null;
		try {
			File file = null;
			try {
				file = new File(video_preview_url[initPreviewCount]);
				// The first run creates the temp folder and the file.
				if (!file.exists() || !file.isFile()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
					Log.i("devlog", "save image to sdcard, create file=" + file.getPath());
				}
				fos = new FileOutputStream(video_preview_url[initPreviewCount]);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				int newWidth = 0;
				int newHeight = 0;
				// Keeps the aspect ratio with integer division: 1920x1080 gives 533x300, and
				// 720x1280 gives 300x533.
				if (bitmap.getHeight() > bitmap.getWidth()) {
					//瘦高型，宽度缩放到300，然后高度也按照此比例缩放
					newWidth = 300;
					newHeight = (bitmap.getHeight() * newWidth) / bitmap.getWidth();
				} else {
					//胖矮型，高度缩放到300，然后宽度也按照此比例缩放
					newHeight = 300;
					newWidth = (bitmap.getWidth() * newHeight) / bitmap.getHeight();
				}
				Log.e("devlog", "newWidth=" + newWidth + ", newHeight=" + newHeight);
				boolean yasuoResult = getSmallBitmap(video_preview_url[initPreviewCount], video_preview_url[initPreviewCount], newWidth, newHeight);
				Log.e("devlog", "yasuoResult=" + yasuoResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Decodes in two passes so the full image is never decoded just to shrink it. The first reads
	 * only the size, the second decodes at the reduced sample size, then zoomImage makes it the
	 * exact target size, written as a quality-80 JPEG. Here oriPath and newPath are the same, so
	 * the file is replaced in place. Returns false when decoding fails.
	 */
	private boolean getSmallBitmap(String oriPath, String newPath, int targetWidth, int targetHeight) throws Exception {
		boolean success = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only outWidth and outHeight are filled in this pass; they drive the sample size below.
		Bitmap bm = BitmapFactory.decodeFile(oriPath, options);// 此时返回的bitmap为null

		// 计算缩放比例
		options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
		Log.i("devlog", "big image inSampleSize=" + options.inSampleSize);

		// 生成缩小图
		options.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(oriPath, options);
		if (bm != null) {
			bm = zoomImage(bm, targetWidth, targetHeight);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newPath));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} else {
			success = false;
		}

		return success;
	}
	
	/**
	 * Picks the larger rounded ratio so the decoded image is close to the target on both sides.
	 * For 1920x1080 to 533x300 both ratios round to 4, so it decodes at 480x270; an image that
	 * already fits gives 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;  
		int width = options.outWidth;  
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
        	final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
	}
	
	/**
	 * Scales width and height separately, so the result is exactly the asked size, even when that
	 * means stretching it. The filter flag smooths the resample; callers pass sizes that keep the
	 * ratio.
	 */
	private static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}
	
	/**
	 * Number of frames done, 0 to 4. It picks the slot file, the cut point and the tile, and
	 * doSubmit requires it to reach 4. It is read in the background and raised on the main thread,
	 * which is safe only because one task runs at a time.
	 */
	private int initPreviewCount = 0;
	/**
	 * Each run makes one frame; the UI half shows it and starts the next run.
	 */
	private class generaImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the full-size frame for display; only the saved file is shrunk.
		 */
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = getVideoThumbnail(video_url);
			//生成缩略图
			boolean result = savePreviewImageToSdcard(bitmap);
			Log.e("devlog", "save preview" + initPreviewCount + " image result=" + result);
			return bitmap;
		}
		
		/**
		 * The tile's first child must be an ImageView to show the frame.
		 */
		protected void onPostExecute(Bitmap result) {
			((ImageView)(video_preview[initPreviewCount].getChildAt(0))).setImageBitmap(result);
			initPreviewCount++;
			if (initPreviewCount < 4) {
				// Starts the next frame only after this one is shown and counted, which keeps the
				// slot and cut point in step.
				new generaImageTask().executeOnExecutor(Executors.newCachedThreadPool(), new String[]{video_url});
			} else {
				// With all four ready, highlights the current choice and turns on confirm.
				video_preview[choosePreviewPos].setBackgroundResource(R.drawable.upload_video_preview_focus);
				do_confirm.setEnabled(true);
				do_confirm.setClickable(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with BaiduUtils.onPause below, around each time the screen is visible.
		BaiduUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduUtils.onPause(this);
	}
	
	/**
	 * Runs on the main thread and drives the stage machine: -1 a failed stage, 0 cover done, 1
	 * video done, 2 progress text.
	 */
	private class UploadHandler extends Handler {
		private final WeakReference<UploadVideoActivity> mTarget;

		UploadHandler(UploadVideoActivity target) {
			mTarget = new WeakReference<UploadVideoActivity>(target);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case -1://上传失败
				// uploadType is left as is, so the retry that the turned-on button allows repeats
				// only the failed stage.
				if (uploadType == 0) {
					show_tips.setText("上传预览图失败！");
					Toast.makeText(UploadVideoActivity.this, "上传预览图失败！", Toast.LENGTH_SHORT).show();
				} else {
					show_tips.setText("上传视频失败！");
					Toast.makeText(UploadVideoActivity.this, "上传视频失败！", Toast.LENGTH_SHORT).show();
				}
				upload_process.setMax(100);
				upload_process.setProgress(0);
				do_confirm.setEnabled(true);
				do_confirm.setClickable(true);
				break;
			// Moves to stage 1 and starts the video upload right away, with no second tap.
			case 0://预览图上传完毕
				show_tips.setText("上传预览图成功！");
				uploadType = 1;
				upload_process.setMax(100);
				upload_process.setProgress(0);
				repOosInfo(video_url);
				break;
			// Stage 2 reached; the save request follows at once.
			case 1:
				show_tips.setText("上传视频成功！");
				uploadType = 2;
				notifyUploadToKidsServer();
				break;
			// Shows the percentage from onProcess after the current stage's label.
			case 2:
				if (uploadType == 0) {
					show_tips.setText("正在上传预览图" + message.obj.toString());
				} else {
					show_tips.setText("正在上传视频" + message.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	}
}
