/*
 * Tests the settings screen in two states. Logged out, it checks cache clearing, the version check
 * toast, the about page, and that the profile row sends to login. Logged in, it checks that the
 * profile row opens profile editing, and that logging out clears App.user and the cached login
 * values, finishes settings and starts login. The already open main screen's mine tab must then
 * show its login prompt.
 */
package com.renrero.msapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renrero.msapp.App;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.business.mine.AboutAction;
import com.renrero.msapp.business.mine.MyInfoSetAction;
import com.renrero.msapp.business.mine.SettingAction;
import com.renrero.msapp.util.ConfigWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings' cache, version, about, profile entry and log out. */
public class SettingTest extends AppTestBase {

    private Activity screen(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off its queue, so successive calls see
     * successive starts.
     */
    private static String nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cacheVersionAboutAndProfileWhileLoggedOut() throws Exception {
        // An 8x8 JPEG copied into the image directory gives the cache something to clear;
        // afterwards the directory must list no files at all.
        File cached = jpeg(8, 8);
        Files.copy(cached.toPath(), new File(App.getImageDirPath(), "cached").toPath());
        Activity setting = screen(SettingAction.class);
        // The log out row must be hidden while nobody is signed in.
        assertFalse("no log out while logged out", setting.findViewById(R.id.layout_setting_exit).isShown());

        click(setting, R.id.layout_setting_clear_cache);
        assertEquals(0, new File(App.getImageDirPath()).list().length);

        click(setting, R.id.layout_setting_check_version);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        click(setting, R.id.layout_setting_about);
        Activity about = next(setting);
        assertEquals(AboutAction.class, about.getClass());
        // The about page must show the versionName the package manager reports for the app.
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        assertEquals("学习帮帮", text(about.getWindow().getDecorView(), R.id.layout_about_name));
        assertEquals(version, text(about.getWindow().getDecorView(), R.id.layout_about_version));

        click(setting, R.id.layout_setting_info_set);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginAction.class.getName(), nextStarted(setting));
    }

    @Test
    public void profileAndLogOutWhileLoggedIn() {
        signIn("setting");
        // The cached account, password and QQ openid are stored and committed first, so the log
        // out has values to clear.
        ConfigWrapper.put("login_cache_account", App.user.loingName);
        ConfigWrapper.put("login_cache_password", "pw");
        ConfigWrapper.put("login_cache_qq_openid", "openid");
        ConfigWrapper.commit();
        // The main screen is started before settings, so it already exists when the log out
        // happens.
        Activity main = screen(MainAction.class);
        Activity setting = screen(SettingAction.class);

        click(setting, R.id.layout_setting_info_set);
        assertEquals(MyInfoSetAction.class.getName(), nextStarted(setting));

        click(setting, R.id.layout_setting_exit);
        assertNull(App.user);
        assertNull(ConfigWrapper.get("login_cache_account", null));
        assertNull(ConfigWrapper.get("login_cache_password", null));
        assertNull(ConfigWrapper.get("login_cache_qq_openid", null));
        // Log out must both start the login screen and finish settings.
        assertEquals(LoginAction.class.getName(), nextStarted(setting));
        assertTrue(setting.isFinishing());
        // the main screen hears of it: the mine tab asks to log in again
        click(main, R.id.main_mine_layout);
        // The prompt is looked up under the refresh list's parent, because the friends tab has a
        // layout_unlogin view too.
        waitFor("the mine tab's login prompt", () -> main.findViewById(R.id.layout_mine_title_bar).isShown()
                && ((View) main.findViewById(R.id.layout_mine_refresh_list).getParent())
                        .findViewById(R.id.layout_unlogin).isShown());
    }
}
