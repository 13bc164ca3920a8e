/*
 * Checks account and password login on LoginAction. A good login sets the user, caches the account
 * and password, keeps the password out of request URLs, returns RESULT_OK and broadcasts the login
 * action. Empty fields and a wrong password are refused. login starts a fresh screen on each call
 * and keeps it in mLogin for the assertions.
 */
package com.renrero.msapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renrero.msapp.App;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.util.ConfigWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with account and password on LoginAction. */
public class LoginTest extends AppTestBase {

    /**
     * The screen from the latest login call; each call replaces it.
     */
    private Activity mLogin;

    private void login(String name, String password) {
        mLogin = start(new Intent(RuntimeEnvironment.getApplication(), LoginAction.class));
        ((EditText) mLogin.findViewById(R.id.layout_login_username)).setText(name);
        ((EditText) mLogin.findViewById(R.id.layout_login_password)).setText(password);
        click(mLogin, R.id.title_right);
    }

    @Test
    public void accountAndPasswordLogIn() {
        User me = newUser("login");
        // A user from newUser logs in with "pw", as this passing login shows.
        login(me.loingName, "pw");
        waitFor("login", () -> mLogin.isFinishing());

        assertEquals(me.id, App.user.id);
        assertEquals(me.loingName, ConfigWrapper.get("login_cache_account", null));
        assertEquals("pw", ConfigWrapper.get("login_cache_password", null));
        // The password may sit in the cache, but it must not appear in any request URL.
        assertNoPasswordInUrls();
        assertEquals(Activity.RESULT_OK, shadowOf(mLogin).getResultCode());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.msjy.action_login_ok".equals(i.getAction())));
    }

    @Test
    public void missingFieldsAndWrongPasswordAreRefused() {
        User me = newUser("wrong");
        login("", "pw");
        // Each empty field is refused at once with its own toast, before any server call.
        assertEquals(mLogin.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        login(me.loingName, "");
        assertEquals(mLogin.getString(R.string.password_hint), ShadowToast.getTextOfLatestToast());

        login(me.loingName, "not-pw");
        // The expected refusal is fetched by sending the same login to the server and extracting
        // its msg field with a regex, so the toast must repeat the server's message.
        String refusal = api("users/login", "loingName", me.loingName, "pssword", "not-pw").replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
        waitFor("the server's answer", () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves no user, no cached account, and the screen open.
        assertNull(App.user);
        assertNull(ConfigWrapper.get("login_cache_account", null));
        assertFalse(mLogin.isFinishing());
    }
}
