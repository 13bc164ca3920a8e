/*
 * Checks the friends tab of the main screen: the login prompt when signed out, and when signed in,
 * pager page 0 listing the users followed and page 1 listing the followers. Relations are set
 * directly through the server's follow and unfollow endpoints. The test then checks the lists and
 * that a RESULT_OK from the user page or from the search screen makes the tab fetch both lists
 * again. page finds a pager page by its left edge, and pageText reads that page's drawn text.
 */
package com.renrero.msapp.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pulltorefresh.PullToRefreshListView;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.friend.SearchUserAction;
import com.renrero.msapp.business.friend.UserBangBangAction;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The friends tab of the main screen. */
public class FriendTest extends AppTestBase {

    private Activity openFriendsTab() {
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainAction.class));
        click(main, R.id.main_friend_layout);
        return main;
    }

    /** The pager's page at the given position (pages are laid out side by side, one pager width each). */
    private static View page(Activity main, int position) {
        // The page is the child whose left edge equals position times the pager width, rather than
        // the child at that index; for example, page 1 of a 1080-pixel-wide pager starts at 1080.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == position * pager.getWidth()) {
                return child;
            }
        }
        // Null while that page is not laid out; pageText turns that into empty text so the waits
        // keep polling.
        return null;
    }

    private static String pageText(Activity main, int position) {
        View page = page(main, position);
        return page == null ? "" : screenText(page);
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() {
        Activity main = openFriendsTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_unlogin).getVisibility());
        // Signed out, the pager is gone and the login prompt takes its place.
        assertEquals(View.GONE, main.findViewById(R.id.viewpager).getVisibility());
        click(main, R.id.layout_unlogin_tips);
        assertEquals(LoginAction.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsWhomIFollowAndMyFans() {
        User me = signIn("me");
        User a = newUser("followed");
        User b = newUser("fan");
        // me follows a and b follows me, so a must appear only on page 0 and b only on page 1.
        api("uid/payAttent", "userId", me.id, "fid", a.id);
        api("uid/payAttent", "userId", b.id, "fid", me.id);

        Activity main = openFriendsTab();
        waitFor("both lists", () -> pageText(main, 0).contains(a.userName) && pageText(main, 1).contains(b.userName));
        assertFalse(pageText(main, 0).contains(b.userName));
        assertFalse(pageText(main, 1).contains(a.userName));

        // a row opens that user's page
        ListView list = ((PullToRefreshListView) page(main, 0).findViewById(R.id.layout_friendslist_list))
                .getRefreshableView();
        // Row 0 is a, the only user me follows.
        list.getChildAt(0).performClick();
        IntentForResult userPage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserBangBangAction.class.getName(), userPage.intent.getComponent().getClassName());
        assertEquals(1011, userPage.requestCode);
        assertEquals(a.id, userPage.intent.getStringExtra(ConstantValue.USER_ID));

        // the user page reports a changed relation: both lists are fetched again
        User c = newUser("newfan");
        // me now also follows b, and c now follows me.
        api("uid/payAttent", "userId", me.id, "fid", b.id);
        api("uid/payAttent", "userId", c.id, "fid", me.id);
        // Feeding the user page's RESULT_OK back to the main screen is what makes it fetch both
        // lists again.
        shadowOf(main).receiveResult(userPage.intent, Activity.RESULT_OK, null);
        waitFor("the reloaded lists", () -> pageText(main, 0).contains(b.userName) && pageText(main, 1).contains(c.userName));

        // the search button opens the search screen, whose RESULT_OK also reloads
        click(main, R.id.layout_friend_title_right);
        IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchUserAction.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(1010, search.requestCode);
        // Drops the follow of a and b's follow of me before the search result arrives; b stays on
        // page 0 because me still follows b.
        api("uid/cancelAttent", "userId", me.id, "fid", a.id);
        api("uid/cancelAttent", "userId", b.id, "fid", me.id);
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, null);
        waitFor("the reloaded lists", () -> !pageText(main, 0).contains(a.userName) && !pageText(main, 1).contains(b.userName));
        assertTrue(pageText(main, 0).contains(b.userName));
    }
}
