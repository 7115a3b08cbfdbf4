/*
 * Looks the path up in a per-instance LRU cache, and on a miss starts a ThumbTask on a static
 * two-thread pool shared by all loaders. The task grabs one frame and scales it down to a
 * thumbnail. Back on the main thread the result goes into the cache before it is shown. Callers
 * must set the ImageView's tag to the path before calling, because the result is shown only while
 * the tag still matches.
 */
package com.selneria.android.toys.uitls;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地视频缩略图：后台取一帧，缓存后显示到 tag 仍是该路径的 ImageView 上
 */
public class VideoThumbLoader {
    private static final int THUMB_SIZE = 240;
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * The budget is 1/16 of the maximum heap in bytes, with each entry weighed by getByteCount.
     * Example: a 256 MB heap gives 16 MB, and a 240x240 ARGB_8888 thumbnail is 230,400 bytes, so
     * about 72 entries fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public void showThumbByAsynctack(String path, ImageView imageView) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Requests for one path made before its first task finishes each start their own task.
            new ThumbTask(path, imageView).executeOnExecutor(executor);
        }
    }

    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        ThumbTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // 取 1 秒附近的关键帧
                Bitmap frame = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // extractThumbnail scales and center-crops the frame to exactly 240x240.
                return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, THUMB_SIZE, THUMB_SIZE);
            } catch (Exception e) {
                Log.e("VideoThumbLoader", path + " no thumb: " + e);
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // 已释放
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Failures are not cached, so a later call for the same path tries again.
            if (bitmap == null) {
                return;
            }
            // The cache is filled even when the view has moved on, so the next request for this
            // path hits the cache.
            cache.put(path, bitmap);
            // 列表项已被复用给别的视频时不再显示
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
