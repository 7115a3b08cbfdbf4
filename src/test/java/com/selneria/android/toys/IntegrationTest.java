/*
 * Drives the points screens and the points store against the stub server. The points activity
 * holds a history page and a ranking page, found by fragment type; tests seed point records on
 * stub users and check the rows, paging by scroll, the rank footer and the screens that clicks
 * start. The store tests open IntegrationStoreActivity with a type extra and fetch the page it
 * loaded over HTTP to get its links. They pass those links to the WebView client as a tap would,
 * then check the login dialog, the VIP intent and the WeChat share intent.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.selneria.android.toys.dialog.LoginDialog;
import com.selneria.android.toys.parent.IntegrationRankFragment;
import com.selneria.android.toys.parent.MyIntegrationFragment;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.android.toys.wxapi.WXEntryActivity;
import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntegrationTest extends MineTestBase {

    /**
     * Fails the test at once, instead of returning null, when no attached fragment has the type,
     * so later steps never get a null page.
     */
    private <T extends Fragment> T page(IntegrationActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void pointsHistoryPagesAndRankingShowsMyPlace() throws Exception {
        signIn(user("102"), true);
        // Twelve records, each worth five points except the twelfth, which takes twenty away; with
        // ten per page, the newest record must lead the list.
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("operationTime", "2026-12-" + (i < 10 ? "0" + i : "" + i) + " 08:00:00");
            rec.put("integration", i == 12 ? -20 : 5);
            rec.put("operationName", i == 12 ? "兑换" : "每日签到");
            user("102").integrationRecords.add(rec);
        }
        IntegrationActivity a = Robolectric.buildActivity(IntegrationActivity.class).setup().get();

        final RecyclerView history = list(page(a, MyIntegrationFragment.class).getView(), R.id.list);
        View first = row(history, 0);
        // Rows come newest first: the last record added, worth minus twenty, is row 0, and row 1
        // shows that positive scores get a plus sign.
        assertEquals("2026-12-12 08:00:00", text(first, R.id.integration_time));
        assertEquals("-20", text(first, R.id.integration_score));
        assertEquals("兑换", text(first, R.id.integration_desc));
        assertEquals("+5", text(row(history, 1), R.id.integration_score));
        // Only the first page of ten is loaded until the list is scrolled to its end.
        assertEquals(10, history.getAdapter().getItemCount());
        // Scrolling far past the end asks for the next page; row 11 is then the oldest record, the
        // first one added.
        history.scrollBy(0, 5000);
        waitFor("the second page", () -> history.getAdapter().getItemCount() >= 12);
        assertEquals("2026-12-01 08:00:00", text(row(history, 11), R.id.integration_time));

        final View rank = page(a, IntegrationRankFragment.class).getView();
        RecyclerView rows = list(rank, R.id.list);
        // Row order comes from the seeded users' points; user 101 leads, and the signed-in user
        // 102 comes second, which the footer shows as its place.
        assertEquals("乐乐妈妈", text(row(rows, 0), R.id.integration_name));
        assertEquals("+120", text(row(rows, 0), R.id.integration_score));
        assertEquals("小火车迷", text(row(rows, 1), R.id.integration_name));
        assertEquals("第 2 位", text(rank, R.id.integration_me));
        // Tapping a ranking row opens that user's personal space and passes that user's id.
        row(rows, 0).performClick();
        Intent qzone = next(a);
        assertEquals(PersonalQzoneActivity.class.getName(), qzone.getComponent().getClassName());
        assertEquals("101", qzone.getStringExtra("userId"));

        // The help entry and the store entry can only be told apart by the type extra of the
        // intent each one starts: 0 for help, 1 for the store.
        a.findViewById(R.id.integration_help_layout).performClick();
        assertEquals(0, next(a).getIntExtra("type", -1));
        a.findViewById(R.id.integration_store_action).performClick();
        assertEquals(1, next(a).getIntExtra("type", -1));
    }

    @Test
    public void pullWorksAgainAfterAFailedAnswerAndLeavesNoSpinner() throws Exception {
        signIn(user("102"), true);
        IntegrationActivity a = Robolectric.buildActivity(IntegrationActivity.class).setup().get();
        final RefreshRecyclerView history = (RefreshRecyclerView) page(a, MyIntegrationFragment.class).getView().findViewById(R.id.list);
        final View rank = page(a, IntegrationRankFragment.class).getView();
        RefreshRecyclerView ranks = (RefreshRecyclerView) rank.findViewById(R.id.list);
        waitFor("the first loads", this::allAnswered);
        // From here on, every answer throws, so both pulls below fail.
        server.beforeAnswer = () -> {
            throw new IllegalStateException("server down");
        };
        pull(history);
        pull(ranks);
        answeredAtOnce(); // before the spinner that the lists post 50 ms after a request
        waitFor("the failed answers", this::allAnswered);
        // Neither list may stay refreshing after a failure that arrives before its spinner; the
        // pulls below then show that a new load still goes through.
        assertFalse(history.isRefreshing());
        assertFalse(ranks.isRefreshing());

        server.beforeAnswer = null;
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("operationTime", "2026-12-01 08:00:00");
        rec.put("integration", 500);
        rec.put("operationName", "活动奖励");
        // One record of 500 points lifts user 102 to first place, so after the pulls the history
        // holds exactly that record and the footer shows place 1.
        user("102").integrationRecords.add(rec);
        user("102").integration += 500;
        pull(history);
        pull(ranks);
        waitFor("my record", () -> history.getAdapter().getItemCount() == 1);
        waitFor("my new place", () -> text(rank, R.id.integration_me).equals("第 1 位"));
    }

    /**
     * Builds the store screen with the type extra that picks its page; these tests use 1 for the
     * mall and 2 for rewards.
     */
    private IntegrationStoreActivity openStore(int type) {
        Intent i = new Intent().putExtra("type", type).putExtra("title", "积分商城");
        return Robolectric.buildActivity(IntegrationStoreActivity.class, i).setup().get();
    }

    /** The app links on the page the store opened, read from the server as a browser would. */
    private List<String> links(String url) throws Exception {
        // The "\\A" delimiter makes next() return the whole response body as one token.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // Only single-quoted href values are collected, in page order, so get(0) and get(1)
            // are the page's first and second links.
            Matcher m = Pattern.compile("href='([^']*)'").matcher(s.next());
            List<String> out = new ArrayList<>();
            while (m.find()) {
                out.add(m.group(1));
            }
            return out;
        }
    }

    @Test
    public void mallLoginLinkLogsInAndTellsThePage() throws Exception {
        // A new user who is signed in but not logged in: the mall URL must carry the user's token
        // and profile id, report mLogin=false and leave out mobileNum.
        Store.User fresh = server.store.newUser();
        signIn(fresh, false);
        IntegrationStoreActivity a = openStore(1);
        WebView web = (WebView) a.findViewById(R.id.webview);
        ShadowWebView sw = shadowOf(web);
        String url = sw.getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.base() + "/pages/mall.html?1=1&token=" + fresh.token + "&profileId=" + fresh.profileId));
        assertTrue(url, url.contains("&mLogin=false&") && !url.contains("mobileNum"));

        // A true result means the client handled the link itself and the WebView does not load it;
        // here the first link opens the login dialog.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, links(url).get(0)));
        LoginDialog dlg = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.login_mobile)).setText("13900000001");
        dlg.findViewById(R.id.login_btn).performClick();
        waitFor("the login", () -> !dlg.isShowing());
        // After the login, the page is told through JavaScript: isPhoneLogin receives the token,
        // the typed mobile number and true.
        assertEquals("javascript:isPhoneLogin(\"" + fresh.token + "\",13900000001,true);", sw.getLastEvaluatedJavascript());
        assertTrue(app().isLogin());
    }

    @Test
    public void mallPayLinkOpensTheVipPageForThatProduct() throws Exception {
        signIn(user("101"), true);
        IntegrationStoreActivity a = openStore(1);
        ShadowWebView sw = shadowOf((WebView) a.findViewById(R.id.webview));
        // A logged-in user's mall URL reports mLogin=true and ends with that user's mobile number.
        assertTrue(sw.getLastLoadedUrl().contains("&mLogin=true&") && sw.getLastLoadedUrl().endsWith("&mobileNum=13800000101"));
        // The second link is the pay link; its query values go into the VIP page intent, with the
        // price passed as a double.
        sw.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.webview), links(sw.getLastLoadedUrl()).get(1));
        Intent vip = next(a);
        assertEquals(1, vip.getIntExtra("name", 0));
        assertEquals(30.0, vip.getDoubleExtra("vipPrice", 0), 0);
        assertEquals("vip-month", vip.getStringExtra("vipGuid"));
        assertEquals("p-month", vip.getStringExtra("partnerProductId"));
        assertEquals("包月会员", vip.getStringExtra("vipName"));
        // The store screen finishes itself once it has started the VIP page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void rewardShareLinkSharesTheCouponToWechat() throws Exception {
        signIn(user("101"), true);
        IntegrationStoreActivity a = openStore(2);
        WebView web = (WebView) a.findViewById(R.id.webview);
        ShadowWebView sw = shadowOf(web);
        String share = links(sw.getLastLoadedUrl()).get(0);

        // Without WeChat installed, the client still claims the link, but it only shows a toast
        // and starts no screen.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, share));
        assertEquals("未发现有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(a));

        installWeChat();
        sw.getWebViewClient().shouldOverrideUrlLoading(web, share);
        // With WeChat present, the share intent appears only after some delay, so the test waits
        // for it.
        waitFor("the share", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wx = next(a);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertTrue(wx.getStringExtra("wx_url").startsWith(app().getAppConfig("couponURL") + "?appVersion="));
        // The shared link is built from the couponURL config plus an appVersion parameter and must
        // not carry the user's token.
        assertFalse(wx.getStringExtra("wx_url").contains("seed-token-101"));
        assertEquals("优惠券 | " + a.getString(R.string.app_name), wx.getStringExtra("wx_title"));
        assertNotNull(wx.getByteArrayExtra("wx_thumb_data"));
        // Unlike the pay link, the share leaves the store screen open.
        assertTrue(wx.getBooleanExtra("isNeedCallback", false));
        assertFalse(a.isFinishing());
    }

    @Test
    public void storeLinksWithAnEmptyValueOrAPictureThatWillNotLoadStillWork() throws Exception {
        signIn(user("101"), true);
        installWeChat();
        IntegrationStoreActivity a = openStore(2);
        WebView web = (WebView) a.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An empty title still produces " | " plus the app name, and a picture that cannot load
        // leaves no thumbnail but does not stop the share.
        client.shouldOverrideUrlLoading(web, "share://?imgUrl=" + server.fileUrl("gone.jpg") + "&title=");
        waitFor("the share", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wx = next(a);
        assertEquals(" | " + a.getString(R.string.app_name), wx.getStringExtra("wx_title"));
        assertNull(wx.getByteArrayExtra("wx_thumb_data"));

        // An empty vipName arrives as an empty string, not null, and the other values still reach
        // the VIP intent.
        client.shouldOverrideUrlLoading(web, "pay://promotion?vipPrice=30&vipGuid=vip-month&partnerProductId=p-month&vipName=");
        Intent vip = next(a);
        assertEquals("vip-month", vip.getStringExtra("vipGuid"));
        assertEquals("", vip.getStringExtra("vipName"));
    }
}
