/*
 * Checks the launch sequence. The welcome screen waits out a splash delay, finishes itself, and
 * starts the guide on the first run or the main screen after that. If an account and password, or
 * a QQ open id, are cached in ConfigWrapper, it signs in before going home. Each test writes the
 * cache, launches through startedAfterSplash and then checks App.user and the toasts.
 */
package com.renrero.msapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrero.msapp.business.guide.GuideAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.UserResponse;
import com.renrero.msapp.util.ConfigWrapper;
import com.renrero.msapp.util.JsonTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launcher's splash, the first run's guide, the cached sign-ins. */
public class StartTest extends AppTestBase {

    /** Launches the app and waits out the splash: the screen it then starts. */
    private Class<?> startedAfterSplash() {
        Activity welcome = launch();
        // The check right after launch proves the next screen waits for the delay rather than
        // starting at once.
        assertNull("nothing before the splash delay", shadowOf(welcome).peekNextStartedActivity());
        waitFor("the splash to end", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(welcome.isFinishing());
        // getNextStartedActivity takes the started intent off the welcome screen, and its class is
        // returned.
        return classOf(shadowOf(welcome).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // The class comes from the intent's component name, and a name that cannot be loaded
            // fails the test.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void cache(String key, String value) {
        ConfigWrapper.put(key, value);
        // Each value is committed right away, so it is stored before the next launch reads it.
        ConfigWrapper.commit();
    }

    @Test
    public void firstRunShowsTheGuideLaterRunsGoHome() {
        assertEquals(GuideAction.class, startedAfterSplash());
        // The first run clears the FirstIn flag, so the second launch in this test goes straight
        // home, signed out.
        assertFalse(ConfigWrapper.get("FirstIn", true));

        assertEquals(MainAction.class, startedAfterSplash());
        assertNull(App.user);
    }

    @Test
    public void cachedAccountOrQqOpenIdSignsInBeforeHome() {
        User account = newUser("start");
        cache("login_cache_account", account.loingName);
        cache("login_cache_password", "pw");
        assertEquals(MainAction.class, startedAfterSplash());
        assertEquals(account.id, App.user.id);
        // Signing in from the cache must not put the password into any request URL.
        assertNoPasswordInUrls();

        App.user = null;
        // The account is removed from the cache so the next launch takes the QQ open id path.
        ConfigWrapper.remove("login_cache_account");
        // nanoTime gives an open id no earlier run has registered.
        String openId = "openid" + System.nanoTime();
        User qq = ((UserResponse) JsonTools.getObject(api("users/registerByQQ", "openId", openId, "accessToken", "t",
                "loingName", "qq" + openId, "pssword", "pw", "sex", "1", "userName", "QQ友"), UserResponse.class)).result;
        cache("login_cache_qq_openid", openId);
        assertEquals(MainAction.class, startedAfterSplash());
        assertEquals(qq.id, App.user.id);
        assertEquals("QQ友", App.user.userName);
    }

    @Test
    public void cachedSignInWithNoNetworkStillGoesHome() {
        // Offline, the cached sign-in fails, but the launch still reaches the main screen.
        setOffline(true);
        cache("login_cache_account", "someone");
        cache("login_cache_password", "pw");
        assertEquals(MainAction.class, startedAfterSplash());
        // The account cache from above is still set when the open id is added, and the launch
        // still goes home signed out.
        cache("login_cache_qq_openid", "openid");
        assertEquals(MainAction.class, startedAfterSplash());
        assertNull(App.user);
    }

    @Test
    public void wrongCachedPasswordToastsAndGoesHomeSignedOut() {
        cache("login_cache_account", newUser("wrongpw").loingName);
        cache("login_cache_password", "not-pw");
        assertEquals(MainAction.class, startedAfterSplash());
        // The sign-in error is shown as a toast before the app goes home without a user.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(App.user);
    }
}
