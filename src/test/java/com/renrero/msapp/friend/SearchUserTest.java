/*
 * Checks the user search screen. Part of a login name lists only the matching user, and that row
 * opens the user's page. Blank text is refused with a hint. The result on leaving shows whether a
 * relation changed. search starts a fresh screen, enters the text and presses the search button.
 */
package com.renrero.msapp.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.friend.SearchUserAction;
import com.renrero.msapp.business.friend.UserBangBangAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Search users by part of the login name and open one's page. */
public class SearchUserTest extends AppTestBase {

    private Activity search(String text) {
        Activity search = start(new Intent(RuntimeEnvironment.getApplication(), SearchUserAction.class));
        ((EditText) search.findViewById(R.id.layout_search_user_search_box_et)).setText(text);
        click(search, R.id.layout_search_user_search_box_btn);
        return search;
    }

    @Test
    public void searchListsTheMatchAndOpensItsPage() {
        signIn("searcher");
        // The nanoTime in the name keeps the query from matching any other user.
        User wanted = newUser("Xq" + System.nanoTime());
        User other = newUser("other");
        // The query is the login name from its second character up to the first underscore, a part
        // only wanted's name contains.
        Activity search = search(wanted.loingName.substring(1, wanted.loingName.indexOf('_')));
        ListView list = (ListView) search.findViewById(R.id.layout_search_user_search_list);
        waitFor("the results", () -> list.getCount() > 0);
        // Exactly one user matches.
        assertEquals(1, list.getCount());
        String shown = screenText(list);
        assertTrue(shown.contains(wanted.userName));
        assertFalse(shown.contains(other.userName));

        list.performItemClick(list.getChildAt(0), 0, 0);
        IntentForResult userPage = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(UserBangBangAction.class.getName(), userPage.intent.getComponent().getClassName());
        assertEquals(1011, userPage.requestCode);
        assertEquals(wanted.id, userPage.intent.getStringExtra(ConstantValue.USER_ID));

        // the user page reports a changed relation: leaving the search tells the friends tab
        shadowOf(search).receiveResult(userPage.intent, Activity.RESULT_OK, null);
        click(search, R.id.title_left);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void emptyTextIsRefusedAndNoChangeReportsNothing() {
        signIn("searcher");
        Activity search = search("   ");
        // Text of only spaces counts as blank and is refused with the search hint.
        assertEquals(search.getString(R.string.search_user_hint), ShadowToast.getTextOfLatestToast());
        click(search, R.id.title_left);
        // With no change reported from a user page, leaving gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }
}
