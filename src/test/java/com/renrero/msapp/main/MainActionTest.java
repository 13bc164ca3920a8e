/*
 * Tests the main screen's four tabs. It checks that only the chosen tab's screen shows, that
 * closing the screen while offline loads fail does not crash, that a posted feedback reloads the
 * feedback tab, and that logging in from a tab's prompt updates both the mine and friends tabs.
 * TABS[i], TAB_SCREENS[i] and the i-th child of the tab container all refer to the same tab, so
 * the three must keep the same order.
 */
package com.renrero.msapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pulltorefresh.PullToRefreshListView;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.feedback.PostFeedbackAction;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.common.data.bean.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen's four tabs, results handed to the tabs, the login broadcast. */
public class MainActionTest extends AppTestBase {

    /**
     * Indices shared by TABS, TAB_SCREENS and tab(); reordering one without the others pairs a tab
     * button with the wrong screen.
     */
    private static final int BANGBANG = 0, FRIEND = 1, MINE = 2, FEEDBACK = 3;
    private static final int[] TABS = { R.id.main_bangbang_layout, R.id.main_friend_layout, R.id.main_mine_layout,
            R.id.main_feedback_layout };
    /**
     * One view per tab whose being shown means that tab's screen is up. The friends tab is
     * recognised by its title's right view rather than by a title bar.
     */
    private static final int[] TAB_SCREENS = { R.id.layout_bangbang_title_bar, R.id.layout_friend_title_right,
            R.id.layout_mine_title_bar, R.id.layout_feedback_title_bar };

    private Activity main() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainAction.class));
    }

    /** A tab's own screen (the fragments' views sit in the order of the tabs). */
    private static View tab(Activity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.realtabcontent)).getChildAt(index);
    }

    @Test
    public void eachTabShowsItsOwnScreenOnly() {
        Activity main = main();
        // Ends on BANGBANG again, so leaving the first tab and coming back to it is covered too.
        for (int shown : new int[] { BANGBANG, FRIEND, MINE, FEEDBACK, BANGBANG }) {
            click(main, TABS[shown]);
            // Waits for the chosen screen before asserting all four, so that every other screen is
            // also checked to be hidden.
            waitFor("the tab to switch", () -> main.findViewById(TAB_SCREENS[shown]).isShown());
            for (int other = 0; other < TABS.length; other++) {
                assertEquals("tab " + shown + ", screen " + other, other == shown,
                        main.findViewById(TAB_SCREENS[other]).isShown());
            }
        }
    }

    /** The user leaves the main screen while its lists load, with no network: their failures come to closed tabs. */
    @Test
    public void leavingWhileTheListsFailToLoadDoesNotCrash() {
        signIn("leaving");
        setOffline(true);
        // The test has no assertion of its own: it passes if neither closing the screen nor
        // settle() throws.
        synchronized (SERVER) { // the requests fail only once the screen is closed
            close(main());
        }
        settle();
    }

    @Test
    public void aPostedFeedbackResultReloadsTheFeedbackTab() {
        // Another user's feedback, posted up front, makes the list non-empty, so the wait below
        // has a row to see before this test posts its own.
        api("require/setreq", "title", "earlier", "Contents", "c", "userId", newUser("other").id, "userName", "o");
        signIn("fb");
        Activity main = main();
        click(main, TABS[FEEDBACK]);
        ListView feedback = ((PullToRefreshListView) main.findViewById(R.id.layout_feedback_refresh_list))
                .getRefreshableView();
        waitFor("the feedback list", () -> feedback.getCount() > 0);

        // The title bar is looked up inside the feedback tab's own view, because the mine tab's
        // title bar also has a title_right view.
        tab(main, FEEDBACK).findViewById(R.id.title_right).performClick();
        Activity post = next(main);
        assertEquals(PostFeedbackAction.class, post.getClass());
        // The nanoTime suffix makes the title unique, so the reloaded list can be told from the
        // earlier post.
        String title = "建议" + System.nanoTime();
        ((EditText) post.findViewById(R.id.layout_post_feedback_title)).setText(title);
        ((EditText) post.findViewById(R.id.layout_post_feedback_content)).setText("内容");
        click(post, R.id.title_right);
        waitFor("the post", post::isFinishing);
        // Hands the post screen's result to the main screen; the reload checked next must follow
        // from that result alone.
        returnResult(post, main);
        // The tab's text must start with "建议", a line break, then the new title, meaning the new
        // post is the first row shown.
        waitFor("the reloaded list", () -> screenText(tab(main, FEEDBACK)).startsWith("建议\n" + title));
    }

    /** Someone who follows a friend logs in from the given tab's login prompt: the friend. */
    private User logInFromThePrompt(Activity main, int index) {
        // me follows friend, so the friends tab has exactly one known name to show once me logs
        // in.
        User me = newUser("login"), friend = newUser("friend");
        api("uid/payAttent", "userId", me.id, "fid", friend.id);
        click(main, TABS[index]);
        // The prompt shows only while nobody is signed in, and this helper never calls signIn.
        waitFor("the login prompt", () -> tab(main, index).findViewById(R.id.layout_unlogin).isShown());
        tab(main, index).findViewById(R.id.layout_unlogin_tips).performClick();

        Activity login = next(main);
        assertEquals(LoginAction.class, login.getClass());
        ((EditText) login.findViewById(R.id.layout_login_username)).setText(me.loingName);
        ((EditText) login.findViewById(R.id.layout_login_password)).setText("pw");
        click(login, R.id.title_right);
        waitFor("the login", login::isFinishing);
        return friend;
    }

    @Test
    public void loggingInOnTheMineTabSwitchesItAndTheHiddenFriendsTab() {
        Activity main = main();
        User friend = logInFromThePrompt(main, MINE);
        waitFor("my header", () -> tab(main, MINE).findViewById(R.id.item_mine_head_name).isShown());
        assertFalse(tab(main, MINE).findViewById(R.id.layout_unlogin).isShown());

        click(main, TABS[FRIEND]);
        waitFor("my friends", () -> screenText(tab(main, FRIEND)).contains(friend.userName));
        assertFalse(tab(main, FRIEND).findViewById(R.id.layout_unlogin).isShown());
        assertTrue(tab(main, FRIEND).findViewById(R.id.viewpager).isShown());
    }

    @Test
    public void loggingInOnTheFriendsTabShowsMyFriends() {
        Activity main = main();
        User friend = logInFromThePrompt(main, FRIEND);
        // Here the login starts from the friends tab itself, so the tab showing the prompt is the
        // one that must switch.
        waitFor("my friends", () -> screenText(tab(main, FRIEND)).contains(friend.userName));
        assertFalse(tab(main, FRIEND).findViewById(R.id.layout_unlogin).isShown());
    }
}
