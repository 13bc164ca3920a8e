/*
 * Checks QQ login. With a new openid, LoginAction leads to the account form, and submitting it
 * creates and signs in an account bound to that openid. A second QQ login then signs straight in.
 * The other test sets up a QQ session by hand and checks the form's field checks and the server's
 * refusal of a login name already taken. fill enters the form and submits, and loginBroadcastSent
 * looks for the login action among the sent broadcasts.
 */
package com.renrero.msapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renrero.msapp.App;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.business.login.QQLoginAction;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.util.ConfigWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * QQ login. The stand-in QQ identity has one openid per run; only this test binds it (through the app),
 * and its second login finds it bound.
 */
public class QQLoginTest extends AppTestBase {

    private static void fill(Activity qq, String name, String password, String again) {
        ((EditText) qq.findViewById(R.id.layout_qq_login_username)).setText(name);
        ((EditText) qq.findViewById(R.id.layout_qq_login_password)).setText(password);
        ((EditText) qq.findViewById(R.id.layout_qq_login_password1)).setText(again);
        click(qq, R.id.title_right);
    }

    private boolean loginBroadcastSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.msjy.action_login_ok".equals(i.getAction()));
    }

    @Test
    public void newOpenIdCreatesAnAccountThenLogsStraightIn() {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginAction.class));
        click(login, R.id.layout_login_qq_login);
        // The one-element array lets the lambda store the started intent for the asserts that
        // follow.
        IntentForResult[] started = new IntentForResult[1];
        // Polls until the account screen has been started for a result.
        waitFor("the account screen", () -> (started[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(QQLoginAction.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(1001, started[0].requestCode);

        Activity qq = start(started[0].intent);
        String name = "qq" + System.nanoTime();
        fill(qq, name, "pw", "pw");
        waitFor("the account", qq::isFinishing);
        User created = App.user;
        assertEquals(name, created.loingName);
        assertTrue(created.userName.startsWith("QQ用户")); // the QQ profile's nickname and gender
        assertEquals("男", created.sex);
        // The openid in the session must be the one cached for later logins.
        String openId = App.mTencent.getOpenId();
        assertEquals(openId, ConfigWrapper.get("login_cache_qq_openid", null));
        assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
        assertNoPasswordInUrls();

        // Returning the form's result finishes the login screen with RESULT_OK and sends the login
        // broadcast.
        returnResult(qq, login);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(loginBroadcastSent());

        // log out as the settings screen does, then log in with QQ again: the openid is bound now
        App.user = null;
        App.mTencent.setOpenId(null);
        App.mTencent.setAccessToken(null, null);
        Activity again = start(new Intent(RuntimeEnvironment.getApplication(), LoginAction.class));
        click(again, R.id.layout_login_qq_login);
        waitFor("the second login", again::isFinishing);
        // No account form this time: the bound openid signs in directly as the same user with the
        // same openid.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(created.id, App.user.id);
        assertEquals(openId, App.mTencent.getOpenId());
    }

    @Test
    public void accountFormIsChecked() {
        // a QQ session as the login screen leaves it, for an openid with no account
        App.mTencent.setOpenId("T3OPENID" + System.nanoTime());
        App.mTencent.setAccessToken("token", "3600");
        Activity qq = start(new Intent(RuntimeEnvironment.getApplication(), QQLoginAction.class));
        fill(qq, "", "pw", "pw");
        assertEquals(qq.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        fill(qq, "someone", "", "");
        assertEquals(qq.getString(R.string.password_hint), ShadowToast.getTextOfLatestToast());
        // Passwords that differ only in case are refused as a mismatch.
        fill(qq, "someone", "pw", "pW");
        assertEquals(qq.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());

        // An existing login name passes the local checks and is refused by the server, so the test
        // waits for its toast.
        fill(qq, newUser("qqtaken").loingName, "pw", "pw");
        String taken = qq.getString(R.string.username_already_exist);
        waitFor("the server's answer", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.user);
        assertFalse(qq.isFinishing());
    }
}
