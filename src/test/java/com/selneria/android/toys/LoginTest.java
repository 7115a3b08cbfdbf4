/*
 * Tests mobile login through BaseActivity pages chosen by the "name" extra: page 2 brings up the
 * login dialog and page 12 shows the user's info. A fresh user's mobile number is bound to its own
 * account. A badly formed number is refused and the dialog stays open. A number that already
 * belongs to a seeded account switches the app to that account's token and id.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.selneria.toys.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

    /**
     * The name extra decides which page BaseActivity shows.
     */
    private BaseActivity page(int name) {
        return Robolectric.buildActivity(BaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("name", name)).setup().get();
    }

    private void typeAndLogin(Dialog dialog, String mobile) {
        ((EditText) dialog.findViewById(R.id.login_mobile)).setText(mobile);
        dialog.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void loginPageBindsMobileAndUserInfoShowsIt() throws Exception {
        Store.User me = server.store.newUser();
        app().setToken(me.token, true);
        BaseActivity a = page(2);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        typeAndLogin(dialog, "13912345678");
        // A successful login finishes the page; the server then stores the mobile number on the
        // same user, and the token does not change.
        waitFor("login", () -> a.isFinishing());
        assertTrue(app().isLogin());
        assertEquals(KidsMindApplication.LoginType.mobileLogin, app().getLoginType());
        assertEquals(me.token, app().getToken());
        assertEquals("13912345678", me.mobile);

        BaseActivity info = page(12);
        assertEquals("13912345678", text(info, R.id.user_info_mobile));
        assertEquals(me.userName, text(info, R.id.user_info_name));
    }

    @Test
    public void badMobileIsRefusedAndKnownMobileLogsIntoItsAccount() throws Exception {
        Store.User me = server.store.newUser();
        app().setToken(me.token, true);
        BaseActivity a = page(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A five-digit number fails the format check, so a toast appears, the app stays logged out
        // and the dialog stays open.
        typeAndLogin(dialog, "12345");
        waitFor("refusal", () -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().isLogin());
        assertTrue(dialog.isShowing());

        // This number belongs to seeded user 101, so logging in replaces the fresh user's token
        // with that user's token and id.
        typeAndLogin(dialog, "13800000101");
        waitFor("login", () -> a.isFinishing());
        assertEquals("seed-token-101", app().getToken());
        assertEquals(101, app().getUserId());
        assertTrue(app().isLogin());
    }
}
