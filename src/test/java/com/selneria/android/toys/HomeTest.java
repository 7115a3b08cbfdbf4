/*
 * Robolectric tests of the home screen's top bar, its category sorting page, recovery after a
 * failed category load, and the upgrade offer, all run against the stub server. tabs waits for the
 * four category tabs, and titles joins their texts into one string such as "推荐 积木 车模 娃娃". loaded
 * builds the activity a click started and returns the URL its WebView last loaded. The upgrade
 * tests begin with offered, which seeds version 1.1.0, runs the main looper past the 6 s before
 * the check, and grants storage if it is asked. installed then checks the install intent and the
 * downloaded file's md5.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selneria.android.toys.dialog.UpdateDialog;
import com.selneria.android.toys.entity.UGCCategoryItem;
import com.selneria.android.toys.fragment.DragSortFragment;
import com.selneria.android.toys.fragment.ToysFragments;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.zxing.MipcaActivityCapture;
import com.selneria.toys.stub.Store;
import com.selneria.toys.stub.ToysServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home page: its tabs and buttons, sorting the categories, the upgrade offer. */
public class HomeTest extends HomeTestBase {

    private TabLayout tabs(MainFragmentActivity a) throws Exception {
        final TabLayout tabs = (TabLayout) a.findViewById(R.id.sliding_tabs);
        waitFor("category tabs", () -> tabs.getTabCount() == 4);
        return tabs;
    }

    private String titles(TabLayout tabs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            sb.append(tabs.getTabAt(i).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /** The page the started activity's WebView loads. */
    private String loaded(Intent started) throws Exception {
        // The activity class is taken from the started intent's component and built with that
        // intent, so it gets the same extras the click passed.
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        Activity page = Robolectric.buildActivity(type, started).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void homeTabsAndButtons() throws Exception {
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        assertEquals("推荐 积木 车模 娃娃", titles(tabs(a)));

        // not logged in: the head and the scanner lead to the login page
        a.findViewById(R.id.img_head).performClick();
        // While not logged in, the head icon starts an intent with the extra "name" set to 2, and
        // the scanner starts BaseActivity.
        assertEquals(2, next(a).getIntExtra("name", 0));
        a.findViewById(R.id.img_camera).performClick();
        assertEquals(BaseActivity.class.getName(), next(a).getComponent().getClassName());

        // the action and mall pages show the config's URLs
        a.findViewById(R.id.img_action).performClick();
        // The action and mall buttons open pages whose URLs are built on the stub server's base
        // address.
        assertEquals(server.base() + "/pages/activity.html", loaded(next(a)));
        a.findViewById(R.id.img_mall).performClick();
        assertEquals(server.base() + "/pages/shop.html", loaded(next(a)));

        a.findViewById(R.id.img_exchange).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.exchange_code)).setText("TOY-2027");
        d.findViewById(R.id.exchange_ok).performClick();
        final TextView tips = (TextView) d.findViewById(R.id.exchange_tips);
        // The server refuses the code, and the refusal text appears inside the dialog rather than
        // closing it.
        waitFor("the refusal", () -> tips.getText().toString().equals("兑换码无效或已过期"));
        d.dismiss();

        // logged in: my own page; the scanner once the camera is allowed
        app().setLoginType(KidsMindApplication.LoginType.mobileLogin);
        a.findViewById(R.id.img_head).performClick();
        Intent me = next(a);
        assertEquals(PersonalQzoneActivity.class.getName(), me.getComponent().getClassName());
        assertNull(me.getStringExtra("userId"));
        a.findViewById(R.id.img_camera).performClick();
        // The camera needs permission first: the scanner asks with request code 610 and opens
        // MipcaActivityCapture only once the result grants CAMERA.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());
        assertEquals(610, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(610, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MipcaActivityCapture.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void sortingIsSavedAndRebuildsTheTabs() throws Exception {
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        TabLayout tabs = tabs(a);
        a.findViewById(R.id.sort_category).performClick();
        waitFor("the sort page", () -> true);
        FragmentManager children = page(a, ToysFragments.class, -1).getChildFragmentManager();
        // The sort page is a DragSortFragment placed in content_area of the ToysFragments page's
        // child fragments.
        DragSortFragment sort = (DragSortFragment) children.findFragmentById(R.id.content_area);
        // its view made again (as back from a back stack) shows the same tabs
        children.beginTransaction().detach(sort).commitNow();
        children.beginTransaction().attach(sort).commitNow();
        final RecyclerView chose = (RecyclerView) sort.getView().findViewById(R.id.chose_recycle);
        final RecyclerView all = (RecyclerView) sort.getView().findViewById(R.id.all_recycle);
        assertEquals(4, chose.getAdapter().getItemCount());
        // With all four categories chosen, the lower grid is empty and shows its empty hint.
        assertEquals(View.VISIBLE, sort.getView().findViewById(R.id.txt_add_empty).getVisibility());

        // edit mode: 积木 goes down to the lower grid
        sort.getView().findViewById(R.id.edit_action).performClick();
        waitFor("edit mode", () -> true);
        // In edit mode, clicking chosen position 1 (积木) moves it to the lower grid.
        chose.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the removal", () -> all.getAdapter().getItemCount() == 1);
        // Runs the main looper 600 ms ahead so work delayed by the removal finishes before
        // dragging.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // drag: the recommendation tab stays first, 娃娃 goes before 车模
        ItemTouchHelper.Callback cb = null;
        // The drag callback is taken from the ItemTouchHelper found among the grid's decorations.
        for (Object deco : (List<?>) ReflectionHelpers.getField(chose, "mItemDecorations")) {
            if (deco instanceof ItemTouchHelper) {
                cb = ReflectionHelpers.getField(deco, "mCallback");
            }
        }
        RecyclerView.ViewHolder first = chose.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder last = chose.findViewHolderForAdapterPosition(2);
        // The recommendation tab has no movement flags, and moving another tab onto position 0 is
        // refused.
        assertEquals(0, cb.getMovementFlags(chose, first));
        assertFalse(cb.onMove(chose, last, first));
        // Moving position 2 onto 1 swaps 娃娃 before 车模.
        assertTrue(cb.onMove(chose, last, chose.findViewHolderForAdapterPosition(1)));
        waitFor("the swap", () -> true);

        // 积木 comes back from the lower grid, last
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tabs_txt).performClick();
        waitFor("the flight", () -> all.getAdapter().getItemCount() == 0 && chose.getAdapter().getItemCount() == 4);

        sort.getView().findViewById(R.id.close_btn).performClick();
        waitFor("the sort page closed", () -> a.findViewById(R.id.content_area).getVisibility() == View.GONE);
        assertEquals("推荐 娃娃 车模 积木", titles(tabs));
        @SuppressWarnings("unchecked")
        List<UGCCategoryItem> saved = (List<UGCCategoryItem>) AppUtils.getListSharedPreferences(a, "sp_user_102_selected_categroy_list", null);
        List<String> ids = new ArrayList<>();
        for (UGCCategoryItem c : saved) {
            ids.add(c.getId());
        }
        assertEquals("[3, 2, 1]", ids.toString());

        // the saved choice is the next start's tabs; without one a profile sees all categories
        assertEquals("推荐 娃娃 车模 积木", titles(tabs(startMain())));
        signIn(user("101"), false);
        // Profile 101 has no saved choice, so it sees every category in the server's order.
        assertEquals("推荐 积木 车模 娃娃", titles(tabs(startMain())));
    }

    @Test
    public void profileChangeAfterTheCategoriesFailedLeavesTheHomeUp() throws Exception {
        // The category list always fails with 500, so the home gets no category tabs.
        server.route("/video/pulic/category/list.do", r -> {
            throw new ToysServer.ApiError(500, "busy");
        });
        signIn(user("102"), false);
        server.beforeAnswer = HomeTestBase::networkDelay;
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        waitFor("the failed categories", this::allAnswered);
        // Switching profile and then pausing and resuming makes the home load again; it must stay
        // up with no tabs.
        signIn(user("101"), false);
        main.pause().resume();
        waitFor("the home again", this::allAnswered);
        assertEquals(0, ((TabLayout) main.get().findViewById(R.id.sliding_tabs)).getTabCount());
    }

    /** Offers 1.1.0 on the home: waits out the 6 s after it shows; the storage permission, once asked, is granted. */
    private MainFragmentActivity offered() throws Exception {
        server.store.seed.upgrade.put("version", "1.1.0");
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        // The upgrade check goes out 6 s after the home starts, so the looper is run that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The answer shows either the dialog or a storage permission request; either one ends the
        // wait.
        waitFor("the upgrade answer", () -> ShadowDialog.getLatestDialog() != null || shadowOf(a).getLastRequestedPermission() != null);
        // Only when storage was requested, the request (code 611) is answered as granted.
        if (shadowOf(a).getLastRequestedPermission() != null) {
            assertEquals(611, shadowOf(a).getLastRequestedPermission().requestCode);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());
            a.onRequestPermissionsResult(611, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return a;
    }


    private File installed(MainFragmentActivity a) throws Exception {
        // The download is done once the installer intent is started.
        waitFor("the installer", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        File apk = new File(i.getData().getPath());
        // The file the installer gets must match, byte for byte by md5, the apk the store serves.
        assertEquals(server.store.file("/files/toys-1.1.0.apk").md5, Store.md5(Files.readAllBytes(apk.toPath())));
        return apk;
    }

    @Test
    public void upgradeOnMobileDataAsksThenDownloadsAndInstalls() throws Exception {
        MainFragmentActivity a = offered();
        UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("发现新版本：1.1.0", text(d, R.id.tvVersion));
        assertEquals("修复问题，提升体验", text(d, R.id.tvUpdateContent));
        d.findViewById(R.id.btnConfir).performClick();
        // On mobile data the download starts only after confirming, and the dialog closes at 100%.
        installed(a);
        assertEquals("100% ", text(d, R.id.tvRate));
        assertFalse(d.isShowing());
    }

    @Test
    public void upgradeOnWifiDownloadsThenOffersInstall() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi with storage already granted makes the download run before the dialog appears.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFragmentActivity a = offered();
        UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("wifi后台已自动为您准备好了安装包", text(d, R.id.tvRate));
        // Once the package is ready, the dialog hides its left button group and offers only to
        // install.
        assertEquals(View.GONE, d.findViewById(R.id.left_btn_layout).getVisibility());
        d.findViewById(R.id.btnConfir).performClick();
        installed(a);
    }

    @Test
    public void noNewerVersionOffersNothing() throws Exception {
        signIn(user("102"), false);
        MainFragmentActivity a = startMain();
        // Seven seconds passes the 6 s check, so any offer would have shown by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // the check went out at 6 s: its answer is in once every request is answered and handed over
        waitFor("the upgrade answer", this::allAnswered);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadNotMatchingItsMd5Fails() throws Exception {
        MainFragmentActivity a = offered();
        UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The apk's bytes are replaced after the offer arrived; the download must then fail with
        // this toast, start no installer and close the dialog.
        server.store.putFile("toys-1.1.0.apk", "broken".getBytes("UTF-8"), null);
        d.findViewById(R.id.btnConfir).performClick();
        waitFor("the failure", () -> "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(a));
        assertFalse(d.isShowing());
    }
}
