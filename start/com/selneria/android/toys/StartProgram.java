/*
 * The start command (see README): starts the replacement server, then runs the
 * app under Robolectric from its launcher activity to the main screen, prints what that screen shows
 * and saves a picture of it to target/main-screen.png. Run: mvn -q test -Dtest=StartProgram
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selneria.toys.stub.ToysServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        String port = System.getProperty("toys.port", "18080");
        ToysServer server = new ToysServer().start(Integer.parseInt(port));
        System.out.println("toys server on " + server.base());
        // answers come after the lists' spinner, as over a network (the tests do the same)
        server.beforeAnswer = HomeTestBase::networkDelay;
        System.setProperty("toys.server", "http://127.0.0.1:" + port);

        Activity launcher = Robolectric.buildActivity(KidsMindFragmentActivity.class).setup().get();
        System.out.println("launch screen: " + launcher.getClass().getSimpleName());
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) {
            idle();
        }
        View root = main.getWindow().getDecorView();
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        System.out.println("main screen: " + main.getClass().getSimpleName() + " shows:");
        print(root, 0, 0, new android.graphics.Rect(0, 0, w, h));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture saved: target/main-screen.png");
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** Prints the texts that lie on the screen (pages beside the shown one are left out). */
    private static void print(View v, int x, int y, android.graphics.Rect clip) {
        android.graphics.Rect r = new android.graphics.Rect(x + v.getLeft(), y + v.getTop(),
                x + v.getRight(), y + v.getBottom());
        if (v.getVisibility() != View.VISIBLE || !r.intersect(clip)) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), x + v.getLeft() - v.getScrollX(), y + v.getTop() - v.getScrollY(), r);
            }
        }
    }
}
