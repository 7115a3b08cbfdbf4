/*
 * Robolectric tests of the video picker and the chooser for the chat app's video folder. A fake
 * MediaStore provider serves video rows and thumbnail cursors. It can hold a video query on a
 * latch, counts how many video queries arrive, and records the path of a file scan. The tests
 * check the tiles and the order of the grid, how a duplicate between the store and the temp folder
 * is handled, a scan that is still running when the screen comes back, hand-off of a camera
 * recording to the preview, closing when storage is refused, and paging of the chat folder.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChooseVideoActivityTest extends ServerTest {

    /** The device's video table, as MediaStore answers it. */
    public static class MediaRows extends ContentProvider {
        /**
         * Each row lists the id, path, title, MIME type and display name, in the column order the
         * picker's projection asks for.
         */
        final List<Object[]> videos = new ArrayList<>();
        /** The thumbnail answers handed out (empty: no thumbnail rows). */
        final List<Cursor> thumbs = new CopyOnWriteArrayList<>();
        /** While set, a scan's video query waits for it. */
        volatile CountDownLatch hold;
        /**
         * Counts video queries only, not thumbnail queries; it is read from the test thread, hence
         * volatile.
         */
        volatile int asked;
        String scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        /** MediaStore's scan of a file, by which the system turns an older app's file:// URI into a content URI. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Returns the content URI for video id 1 whatever the path, and keeps the path so a
            // test can see which file was scanned.
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each thumbnail query gets an empty cursor, and every cursor is kept so the test can
            // check that it was closed.
            if (uri.equals(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI)) {
                MatrixCursor t = new MatrixCursor(projection);
                thumbs.add(t);
                return t;
            }
            // Any URI other than videos or thumbnails gets no cursor.
            if (!uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                return null;
            }
            asked++;
            try {
                if (hold != null) {
                    // Waits at most 10 seconds, so a latch that is never released cannot hang the
                    // test.
                    hold.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // go on
            }
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : videos) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private RecyclerView grid(Activity a) {
        return ((RefreshRecyclerView) a.findViewById(R.id.content_list)).getRecyclerView();
    }

    private View cell(Activity a, int position, int id) {
        // Throws if that position has no view holder yet, so callers wait for it first.
        return grid(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Clicks the view, checks that the next screen is the video preview, and returns the path it
     * was given.
     */
    private String clickToPreview(Activity a, View v) {
        v.performClick();
        Intent next = next(a);
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("video_url");
    }

    @Test
    public void picksFromMediaStoreAndTempFolderFromTheMainScreen() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        MediaRows media = new MediaRows();
        media.videos.add(new Object[]{7, ext + "/DCIM/Camera/v1.mp4", "v1", "video/mp4", "v1.mp4"});
        // Registered without setupContentProvider, since this provider needs nothing from
        // onCreate.
        ShadowContentResolver.registerProviderInternal("media", media);
        File temp = UploadVideoActivityTest.video("kidsmind/video/temp", "kids_1_video.mp4", 100);
        // the same name as a MediaStore row is listed once
        UploadVideoActivityTest.video("kidsmind/video/temp", "v1.mp4", 100);

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.main_upload).performClick();
        Intent open = next(main);
        final ChooseVideoActivity a = Robolectric.buildActivity(ChooseVideoActivity.class, open).setup().get();
        // 4 items: the camera tile and the chat-folder tile, then the MediaStore video and the one
        // temp file whose name does not match a MediaStore row.
        waitFor("the grid", () -> grid(a).getAdapter() != null && grid(a).getAdapter().getItemCount() == 4
                && grid(a).findViewHolderForAdapterPosition(3) != null);
        waitFor("the thumbnail", () -> ((BitmapDrawable) ((ImageView) cell(a, 3, R.id.app_icon)).getDrawable()).getBitmap().getWidth() == 240);
        // the thumbnail lookup of each video is closed after the scan
        assertEquals(1, media.thumbs.size());
        assertTrue(media.thumbs.get(0).isClosed());
        assertEquals(ext + "/DCIM/Camera/v1.mp4", clickToPreview(a, cell(a, 2, R.id.app_icon)));
        assertEquals(temp.getPath(), clickToPreview(a, cell(a, 3, R.id.app_icon)));
        // Position 1 is the chat-folder tile; position 0, the camera tile, is covered by
        // cameraRecordingGoesToPreview.
        cell(a, 1, R.id.camera_icon).performClick();
        assertEquals(ChooseVideoFromWechatActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void returningWhileAScanRunsListsEachVideoOnce() throws Exception {
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, "media");
        media.videos.add(new Object[]{7, Environment.getExternalStorageDirectory() + "/DCIM/Camera/v1.mp4", "v1", "video/mp4", "v1.mp4"});
        // Holds the first scan inside its video query until the screen has been stopped and
        // restarted.
        media.hold = new CountDownLatch(1);
        ActivityController<ChooseVideoActivity> c = Robolectric.buildActivity(ChooseVideoActivity.class).setup();
        final ChooseVideoActivity a = c.get();
        waitFor("the scan", () -> media.asked == 1);
        // The screen goes through a full background-and-return cycle while the first scan is still
        // blocked.
        c.pause().stop().restart().start().resume();
        media.hold.countDown();
        waitFor("the grid", () -> grid(a).getAdapter() != null && grid(a).findViewHolderForAdapterPosition(2) != null);
        // a second scan, had one started, ends meanwhile
        Thread.sleep(500);
        // A condition that already holds, passed once through waitFor before the count is read.
        waitFor("its answer", () -> true);
        // The two tiles plus v1 once; a second scan that also appended its rows would give 4.
        assertEquals(3, grid(a).getAdapter().getItemCount());
    }

    @Test
    public void cameraRecordingGoesToPreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, "media");
        final ChooseVideoActivity a = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        waitFor("the tiles", () -> grid(a).findViewHolderForAdapterPosition(0) != null);
        cell(a, 0, R.id.camera_icon).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The capture intent gets a content URI, which the provider's call() produced from the
        // scanned file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        String out = media.scanned;
        assertTrue(out.startsWith(Environment.getExternalStorageDirectory() + "/kidsmind/video/temp/kids_"));
        // Creates the file the camera would have written, so the preview can be given its path.
        UploadVideoActivityTest.video("kidsmind/video/temp", new File(out).getName(), 100);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent next = next(a);
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(out, next.getStringExtra("video_url"));
    }

    @Test
    public void refusedStorageCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChooseVideoActivity a = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // A result of -1 is the platform's PERMISSION_DENIED value.
        a.onRequestPermissionsResult(666, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatFolderShowsTenAPage() throws Exception {
        final ChooseVideoFromWechatActivity empty = Robolectric.buildActivity(ChooseVideoFromWechatActivity.class).setup().get();
        // With no chat-folder files the empty view shows.
        waitFor("no data", () -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        String account = "tencent/MicroMsg/0123456789abcdef0123456789abcdef";
        for (int i = 0; i < 23; i++) {
            // Names w00.mp4 to w22.mp4 in one account folder.
            UploadVideoActivityTest.video(account + "/video", String.format("w%02d.mp4", i), 10);
        }
        // This folder's video is not among the 23 listed items.
        UploadVideoActivityTest.video("tencent/MicroMsg/short/video", "x.mp4", 10);
        final ChooseVideoFromWechatActivity a = Robolectric.buildActivity(ChooseVideoFromWechatActivity.class).setup().get();
        assertEquals("微信视频", text(a, R.id.choose_video_title));
        final RecyclerView.Adapter list = grid(a).getAdapter();
        // a page of ten is shorter than the screen: its last cell shows, so the next pages follow
        waitFor("all three pages", () -> list.getItemCount() == 23);
        waitFor("last page tip", () -> shows(a.getWindow().getDecorView(), "已经是最后一页了"));
        // The last cell may be off screen until the list scrolls to it.
        grid(a).scrollToPosition(22);
        waitFor("the last cell", () -> grid(a).findViewHolderForAdapterPosition(22) != null);
        assertTrue(clickToPreview(a, cell(a, 22, R.id.app_icon)).startsWith(Environment.getExternalStorageDirectory() + "/" + account + "/video/w"));
    }
}
