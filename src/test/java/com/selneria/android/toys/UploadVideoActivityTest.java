/*
 * Exercises the video upload flow against the local server. openUpload opens the upload screen on
 * a generated file and waits until its covers are ready; each test then confirms and checks what
 * the server stored, served back or refused. video writes the file and registers its duration and
 * frames with the retriever shadow. get and post talk to the server directly, and lastVideo picks
 * the stored record to check. The last test drives the preview screen's size and playability
 * checks, which come before the upload screen.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UploadVideoActivityTest extends ServerTest {

    /** A video file on external storage: 10 s long, with frames at 1 s (thumbnail) and 2/4/6/8 s (covers) for the decoder shadow. */
    static File video(String dir, String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // A repeating pattern rather than zeros, so the byte-for-byte comparison with what the
            // server serves back depends on every byte's position.
            b[i] = (byte) (i * 31);
        }
        Files.write(f.toPath(), b);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (int i = 0; i <= 4; i++) {
            Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            // Red grows by 0x3f per index (0, 0x3f, 0x7e, 0xbd, 0xfc), so each registered frame is
            // a different picture.
            frame.eraseColor(0xff000000 | (i * 0x3f0000));
            // Frame times are in microseconds: index 0 sits at 1 s, and indexes 1 to 4 sit at 2,
            // 4, 6 and 8 s.
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), i == 0 ? 1000000L : i * 2000000L, frame);
        }
        return f;
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private UploadVideoActivity openUpload(File f) throws Exception {
        // The seeded user 101's token; the upload test checks that the stored video belongs to
        // that user.
        app().setToken("seed-token-101", true);
        final UploadVideoActivity a = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent().putExtra("video_url", f.getPath())).setup().get();
        waitFor("four covers", () -> a.findViewById(R.id.do_confirm).isEnabled());
        return a;
    }

    private Store.Video lastVideo() {
        // Keeps the last value in the store's iteration order, or null when it holds none; the
        // tests take that value as the video just saved.
        Store.Video v = null;
        for (Store.Video x : server.store.videos.values()) {
            v = x;
        }
        return v;
    }

    @Test
    public void uploadStoresVideoAndChosenCoverForMe() throws Exception {
        // over 21 MB, where a percentage in int arithmetic would overflow
        File f = video("kidsmind/video/temp", "积木城堡.mp4", 22000000);
        final UploadVideoActivity a = openUpload(f);
        // Holds the last tips text that ended in a percent sign, so the final progress can be
        // checked after the screen has closed.
        final String[] progress = {null};
        ((TextView) a.findViewById(R.id.show_tips)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().endsWith("%")) {
                    progress[0] = s.toString();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        TextView description = a.findViewById(R.id.description);
        // The description is prefilled from the file name without its extension.
        assertEquals("积木城堡", description.getText().toString());
        // Chooses the third cover, whose file video_preview2.jpg is compared below with the stored
        // image.
        a.findViewById(R.id.video_preview2).performClick();
        description.setText("我搭的城堡");
        a.findViewById(R.id.do_confirm).performClick();
        waitFor("upload saved", a::isFinishing);

        Store.Video v = lastVideo();
        assertEquals("101", v.userId);
        assertEquals("积木城堡", v.videoName);
        assertEquals("我搭的城堡", v.videoDescription);
        assertArrayEquals(Files.readAllBytes(f.toPath()), get(server.base() + v.videoUrl));
        File cover = new File(f.getParentFile(), "video_preview2.jpg");
        assertArrayEquals(Files.readAllBytes(cover.toPath()), get(server.base() + v.imgUrl));
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // 22,000,000 × 100 = 2,200,000,000 exceeds the int maximum of 2,147,483,647, so reaching
        // exactly 100% shows the percentage holds for a file this large.
        assertEquals("正在上传视频100%", progress[0]);
        // and on my page
        assertTrue(post("/user/ownUnreviewedVideo/list.do", "{\"token\":\"seed-token-101\"}").contains("\"videoId\":\"" + v.videoId + "\""));
    }

    /**
     * Sends the JSON body as a plain POST straight to the server, outside the app, and returns the
     * answer as UTF-8 text.
     */
    private String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void emptyDescriptionIsRefused() throws Exception {
        UploadVideoActivity a = openUpload(video("kidsmind/video/temp", "a.mp4", 1000));
        ((TextView) a.findViewById(R.id.description)).setText("   ");
        a.findViewById(R.id.do_confirm).performClick();
        assertEquals("描述不能为空！", ShadowToast.getTextOfLatestToast());
        // Blanks alone count as empty: the progress panel stays hidden and the store keeps its
        // three seeded videos.
        assertEquals(View.GONE, a.findViewById(R.id.process_layout).getVisibility());
        assertEquals(3, server.store.videos.size());
    }

    @Test
    public void failedVideoStageIsRetriedFromThere() throws Exception {
        File f = video("kidsmind/video/temp", "b.mp4", 50000);
        byte[] bytes = Files.readAllBytes(f.toPath());
        final UploadVideoActivity a = openUpload(f);
        // Deleting the file after the covers are made lets the cover upload pass and the video
        // stage fail.
        f.delete();
        a.findViewById(R.id.do_confirm).performClick();
        waitFor("video stage failed", () -> "上传视频失败！".equals(ShadowToast.getTextOfLatestToast()));
        // No record is saved when the video stage fails.
        assertEquals(3, server.store.videos.size());

        // the cover went up already: without it on disk, the retry only works if it goes on from the video
        new File(f.getParentFile(), "video_preview0.jpg").delete();
        Files.write(f.toPath(), bytes);
        a.findViewById(R.id.do_confirm).performClick();
        waitFor("upload saved", a::isFinishing);
        assertArrayEquals(bytes, get(server.base() + lastVideo().videoUrl));
    }

    @Test
    public void refusedCredentialsCanBeRetried() throws Exception {
        final UploadVideoActivity a = openUpload(video("kidsmind/video/temp", "c.mp4", 1000));
        // A token the server refuses makes the first stage, the cover upload, fail.
        app().setToken("stale", true);
        a.findViewById(R.id.do_confirm).performClick();
        // The confirm button coming back enabled marks the end of the failed attempt.
        waitFor("the failure", () -> a.findViewById(R.id.do_confirm).isEnabled());
        assertEquals("上传预览图失败！", ShadowToast.getTextOfLatestToast());
        app().setToken("seed-token-101", true);
        a.findViewById(R.id.do_confirm).performClick();
        waitFor("upload saved", a::isFinishing);
    }

    @Test
    public void leavingBeforeTheCredentialsStartsNoUpload() throws Exception {
        final UploadVideoActivity a = openUpload(video("kidsmind/video/temp", "d.mp4", 1000));
        a.findViewById(R.id.do_confirm).performClick();
        // Leaves straight after confirming, while the credentials request is still out.
        a.findViewById(R.id.exit_btn).performClick();
        waitFor("the credentials", this::allAnswered);
        // the cover upload (and after it the video's and its saving) never starts
        assertEquals("", text(a, R.id.show_tips));
    }

    @Test
    public void previewRefusesTooLargeOrUnplayableFile() throws Exception {
        File f = video("DCIM", "big.mp4", 10);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // 200 * 1024 * 1000 = 204,800,000 bytes; one byte more is refused, while the exact limit
        // set below passes on to the upload screen with the same path.
        raf.setLength(200 * 1024 * 1000 + 1);
        raf.close();
        PreviewVideoActivity p = Robolectric.buildActivity(PreviewVideoActivity.class,
                new Intent().putExtra("video_url", f.getPath())).setup().get();
        p.findViewById(R.id.do_confirm).performClick();
        assertEquals("视频文件过大，无法上传！", ShadowToast.getTextOfLatestToast());
        assertNull(next(p));

        raf = new RandomAccessFile(f, "rw");
        raf.setLength(200 * 1024 * 1000);
        raf.close();
        p.findViewById(R.id.do_confirm).performClick();
        Intent next = next(p);
        assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(f.getPath(), next.getStringExtra("video_url"));

        for (int i = 0; i < 4; i++) {
            // what 1 and extra -1004 are MediaPlayer's unknown-error and I/O-error codes; after
            // these reports the screen refuses the file even though its size passes.
            shadowOf((android.widget.VideoView) p.findViewById(R.id.video_view)).getOnErrorListener().onError(null, 1, -1004);
        }
        p.findViewById(R.id.do_confirm).performClick();
        assertEquals("当前视频无法上传！", ShadowToast.getTextOfLatestToast());
        assertNull(next(p));
    }
}
