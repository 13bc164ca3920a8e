/*
 * Covers the feedback tab. One test posts from the tab, checks the stored record through the
 * server, finds it in the reloaded list and opens its detail. The other checks that a post is
 * refused without a login, a title or content. fill enters title and content and presses the title
 * bar's right button, which submits; rowWith searches the drawn rows for a text.
 */
package com.renrero.msapp.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pulltorefresh.PullToRefreshListView;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.feedback.FeedbackDetailAction;
import com.renrero.msapp.business.feedback.PostFeedbackAction;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.common.data.bean.Feedback;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.FeedbackResponse;
import com.renrero.msapp.util.JsonTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback list, detail and post. */
public class FeedbackTest extends AppTestBase {

    private static void fill(Activity post, String title, String content) {
        ((EditText) post.findViewById(R.id.layout_post_feedback_title)).setText(title);
        ((EditText) post.findViewById(R.id.layout_post_feedback_content)).setText(content);
        // Pressing the right title button submits, so each fill is one post attempt.
        click(post, R.id.title_right);
    }

    /** The row of the list that shows the text, or -1. */
    private static int rowWith(ListView list, String text) {
        // Only drawn children are searched, so the index returned is relative to the first visible
        // position.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void postFromTheTabThenOpenIt() {
        User me = signIn("advisor");
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainAction.class));
        click(main, R.id.main_feedback_layout);
        main.findViewById(R.id.layout_feedback_title_bar).findViewById(R.id.title_right).performClick();
        Activity post = next(main);
        assertTrue(post instanceof PostFeedbackAction);

        // The nanoTime suffix makes the title unique, which lets the record be picked out of the
        // server's list.
        String title = "fb" + System.nanoTime();
        fill(post, title, "please add dark mode");
        waitFor("the post", post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // Fetches page 1 of feedback from the server and selects the record by its title; get
        // fails the test if no such record was stored.
        Feedback stored = ((FeedbackResponse) JsonTools.getObject(api("require/queryUid", "currentPage", "1"),
                FeedbackResponse.class)).result.stream().filter(f -> title.equals(f.title)).findFirst().get();
        assertEquals("please add dark mode", stored.contents);
        assertEquals(me.id, stored.userId);

        // the tab reloads and lists it; its row opens the detail
        returnResult(post, main);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.layout_feedback_refresh_list)).getRefreshableView();
        waitFor("the new feedback in the list", () -> rowWith(list, title) >= 0);
        int row = rowWith(list, title);
        // The child index becomes an adapter position by adding the first visible position.
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
        Activity detail = next(main);
        assertTrue(detail instanceof FeedbackDetailAction);
        View root = detail.getWindow().getDecorView();
        // The title view shows the title resource string followed by the posted title.
        assertEquals(detail.getString(R.string.title) + title, text(root, R.id.layout_feedback_detail_title));
        assertEquals("please add dark mode", text(root, R.id.layout_feedback_detail_content));
        assertEquals(me.userName, text(root, R.id.layout_feedback_detail_author));
        // The time shown is the stored createtime cut to its first 16 characters.
        assertEquals(stored.createtime.substring(0, 16), text(root, R.id.layout_feedback_detail_time));
    }

    @Test
    public void postNeedsLoginTitleAndContent() {
        // Started with nobody signed in.
        Activity post = start(new Intent(RuntimeEnvironment.getApplication(), PostFeedbackAction.class));
        fill(post, "title", "content");
        // Without a user, the attempt shows the login tip and starts the login screen.
        assertEquals(post.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginAction.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        signIn("advisor");
        // A title made of a single space counts as empty.
        fill(post, " ", "content");
        assertEquals(post.getString(R.string.title_hint), ShadowToast.getTextOfLatestToast());
        fill(post, "title", "");
        assertEquals(post.getString(R.string.content_hint), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts finishes the screen.
        assertFalse(post.isFinishing());
    }
}
