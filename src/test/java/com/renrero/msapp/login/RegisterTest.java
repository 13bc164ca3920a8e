/*
 * Drives registration from the login screen's register link. One test registers a fresh name, then
 * checks the resulting login, the cached credentials, the result code and the login-ok broadcast.
 * The other test feeds bad input and an existing name, and checks that each is refused while
 * nobody gets signed in.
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
import com.renrero.msapp.business.login.RegisterAction;
import com.renrero.msapp.util.ConfigWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register from the login screen. */
public class RegisterTest extends AppTestBase {

    /**
     * The instanceof check fails the test at once if the register link leads to any other screen.
     */
    private Activity openRegister() {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginAction.class));
        click(login, R.id.layout_login_register);
        Activity register = next(login);
        assertTrue(register instanceof RegisterAction);
        return register;
    }

    /**
     * Each call overwrites all three fields before tapping the title bar's right button. Every
     * refusal case below therefore starts from its own input, not from leftovers of the one
     * before.
     */
    private static void fill(Activity register, String name, String password, String again) {
        ((EditText) register.findViewById(R.id.layout_register_username)).setText(name);
        ((EditText) register.findViewById(R.id.layout_register_password)).setText(password);
        ((EditText) register.findViewById(R.id.layout_register_password1)).setText(again);
        click(register, R.id.title_right);
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        // The nanoTime suffix keeps the name from matching an account made earlier. Such a match
        // would give the taken-name refusal instead of a new account.
        String name = "reg" + System.nanoTime();
        Activity register = openRegister();
        fill(register, name, "secret", "secret");
        // The screen finishing marks the registration as done. Everything checked below is only
        // expected once that has happened.
        waitFor("register", register::isFinishing);

        // The new account must accept the typed password at once; "00" is the code the tests treat
        // as success.
        assertTrue(api("users/login", "loingName", name, "pssword", "secret").contains("\"code\":\"00\""));
        assertEquals(name, App.user.loingName);
        assertEquals(name, ConfigWrapper.get("login_cache_account", null));
        assertEquals("secret", ConfigWrapper.get("login_cache_password", null));
        assertNoPasswordInUrls();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // At least one broadcast sent during the test must carry the login-ok action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.msjy.action_login_ok".equals(i.getAction())));
    }

    @Test
    public void badInputAndTakenNameAreRefused() {
        Activity register = openRegister();
        // Each bad case is refused with its own toast. The third pair differs only in the case of
        // one letter, so the password comparison must be case-sensitive.
        fill(register, "", "secret", "secret");
        assertEquals(register.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        fill(register, "someone", "", "");
        assertEquals(register.getString(R.string.password_hint), ShadowToast.getTextOfLatestToast());
        fill(register, "someone", "secret", "secreT");
        assertEquals(register.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());

        // newUser makes the account first, so its loingName is already in use. The refusal comes
        // as a later toast, hence the wait instead of a direct assertion.
        fill(register, newUser("taken").loingName, "secret", "secret");
        String taken = register.getString(R.string.username_already_exist);
        waitFor("the server's answer", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.user);
        assertFalse(register.isFinishing());
    }
}
