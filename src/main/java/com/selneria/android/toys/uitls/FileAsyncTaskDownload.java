/*
 * Streams an HTTP file into the public Downloads folder on a worker thread, hashing it with MD5 as
 * it writes and publishing whole-number percentages. doInBackground returns the absolute path, or
 * returns null and leaves a reason in mError. onPostExecute then picks downloadSuccess or
 * downloadFail. isCanceled is volatile so that a setCanceled from another thread is seen by the
 * copy loop.
 */
package com.selneria.android.toys.uitls;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 后台下载安装包：execute(地址, md5)，下载到外部存储的下载目录，校验 md5 后回调。
 * 回调都在主线程；取消后不再回调。
 */
public class FileAsyncTaskDownload extends AsyncTask<String, Integer, String> {
    private static final String TAG = "FileAsyncTaskDownload";

    public interface DownLoadingListener {
        void onProgress(int rate);

        void downloadFail(String err);

        void downloadSuccess(String path);
    }

    private DownLoadingListener mListener;
    private volatile boolean isCanceled = false;
    /**
     * mError is written on the worker and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private String mError;

    public void setProgressListener(DownLoadingListener listener) {
        mListener = listener;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL and params[1] the expected hex MD5, and both are required.
        String url = params[0];
        String md5 = params[1];
        HttpURLConnection conn = null;
        File file = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // The file name is the text after the last '/', for example b.apk for a URL ending in
            // /a/b.apk. An empty or blank name falls back to update.apk.
            String name = url.substring(url.lastIndexOf('/') + 1);
            file = new File(dir, StringUtils.isEmpty(name) ? "update.apk" : name);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200 fails the download, with mError such as "http 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mError = "http " + conn.getResponseCode();
                return null;
            }
            // The length is -1 when the server sends none, and progress is then never published.
            int total = conn.getContentLength();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastRate = -1;
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    // The flag is checked after each read, so a cancel takes effect before the
                    // next chunk is written.
                    if (isCanceled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Percent is computed from bytes so far and published only when the whole
                        // number changes. Example: with total 1,000,000, after 13 chunks of 8192
                        // bytes done = 106,496 and rate = 10.
                        int rate = (int) (done * 100 / total);
                        if (rate != lastRate) {
                            lastRate = rate;
                            publishProgress(rate);
                        }
                    }
                }
            } finally {
                // Both streams close however the loop ends, before the file is checked or deleted.
                out.close();
                in.close();
            }
            if (isCanceled) {
                // A canceled download leaves no partial file behind.
                file.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, 32 in all, which are then compared
                // with md5 ignoring case.
                sb.append(String.format("%02x", b & 0xff));
            }
            if (!sb.toString().equalsIgnoreCase(md5)) {
                Log.e(TAG, "md5 mismatch: " + sb + " != " + md5);
                // A file that fails the check is removed before the task reports failure.
                file.delete();
                mError = "md5 mismatch";
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, url + " failed: " + e);
            // file is still null only if the failure came before the target file was named.
            if (file != null) {
                file.delete();
            }
            mError = String.valueOf(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!isCanceled) {
            // setProgressListener must be called before execute, because the listener is called
            // here without a null check.
            mListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (isCanceled) {
            return;
        }
        if (path != null) {
            mListener.downloadSuccess(path);
        } else {
            mListener.downloadFail(mError);
        }
    }
}
