/*
 * Drives the user page against the test server in three scenarios: the header and question list
 * with a follow and unfollow round trip, rows arriving while a finger is on the list, and adopting
 * an answer on a question opened from a row. Each test creates its users and questions with the
 * base helpers, starts the page through userPage, waits for the list to fill, and then reads rows
 * through rowText. The list counts one more row than there are questions, so two questions give a
 * count of 3, with the newest question at row 1 and the older one at row 2.
 */
package com.renrero.msapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renrero.msapp.business.friend.UserBangBangAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** A user's page, its header with follow and unfollow, and the user's questions. */
public class UserPageTest extends QuestionTestBase {

    /** The page as a name or avatar opens it. */
    private static Intent userPage(User user) {
        // Only the user's id goes into the extras; the name, the count and the questions checked
        // later arrive from the server, which is why every test waits before reading them.
        return new Intent(RuntimeEnvironment.getApplication(), UserBangBangAction.class)
                .putExtra(ConstantValue.USER_ID, user.id);
    }

    private String rowText(Activity page, int position, int id) {
        // The position is a list position, so 1 is the first question row; the text comes from the
        // view with the given id inside that row.
        return text(row(list(page, R.id.layout_user_bangbang_refresh_list), position), id);
    }

    @Test
    public void showsUserAndQuestionsAndFollows() {
        User me = signIn("visitor");
        User user = newUser("student");
        postQuestion(user, "第一问 " + user.id);
        postQuestion(user, "第二问 " + user.id);
        Activity page;
        synchronized (SERVER) { // its requests are synchronized on it: it answers once the screen is up
            page = start(userPage(user));
            page.findViewById(R.id.item_user_head_image).performClick(); // before the user has come: nothing to show
        }
        // The avatar click ran inside the synchronized block, before any answer could arrive, so
        // it must not have started an activity.
        assertNull(shadowOf(page).getNextStartedActivity());
        ListView list = list(page, R.id.layout_user_bangbang_refresh_list);
        // Two posted questions plus the leading row make 3; reaching that count means the server's
        // reply has been applied.
        waitFor("the questions", () -> list.getCount() == 3);

        View screen = page.getWindow().getDecorView();
        assertEquals(user.userName, text(screen, R.id.item_user_head_author));
        // The label is the resource prefix, then the number, then a closing parenthesis, giving
        // the prefix followed by "2)" for the two questions.
        assertEquals(page.getString(R.string.bangbang_count) + "2)", text(screen, R.id.item_user_head_bangbang_count));
        // Newest first: the second question posted is at row 1 and the first is at row 2.
        assertEquals("第二问 " + user.id, rowText(page, 1, R.id.item_mine_bangbang_content));
        assertEquals("第一问 " + user.id, rowText(page, 2, R.id.item_mine_bangbang_content));

        View follow = page.findViewById(R.id.item_user_head_attent);
        // The label is read only after the button is shown.
        waitFor("the follow button", follow::isShown);
        assertEquals(page.getString(R.string.attent), text(screen, R.id.item_user_head_attent));
        follow.performClick();
        waitFor("the follow", () -> text(screen, R.id.item_user_head_attent).equals(page.getString(R.string.attent_cancel)));
        // relation asks the server, so each click is checked against the stored follow state ("1"
        // after following, "0" after unfollowing) and not only against the label.
        assertEquals("1", relation(me, user));
        follow.performClick();
        waitFor("the unfollow", () -> text(screen, R.id.item_user_head_attent).equals(page.getString(R.string.attent)));
        assertEquals("0", relation(me, user));

        page.finish();
        // After a relation change, finishing the page leaves RESULT_OK, the result the friends and
        // search screens react to.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * The list's count follows its adapter's as the rows land, so a finger on the list then (input comes
     * before the next layout) scrolls it; a lagging count makes the move throw IllegalStateException.
     */
    @Test
    public void rowsLandWhileFingerIsOnList() throws InterruptedException {
        User user = newUser("student");
        postQuestion(user, "第一问 " + user.id);
        postQuestion(user, "第二问 " + user.id);
        Activity page;
        synchronized (SERVER) { // its requests are synchronized on it: it answers once the screen is up
            page = start(userPage(user));
        }
        ListView list = list(page, R.id.layout_user_bangbang_refresh_list);
        // The main looper is stepped one task at a time instead of using waitFor, so the loop
        // stops right after the task that fills the adapter and before any layout can bring the
        // list's count up to date.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop polls for up to 15 seconds and sleeps only while the looper is idle, which
        // gives the server reply time to be posted.
        for (long end = System.currentTimeMillis() + 15000; list.getAdapter().getCount() < 3; ) {
            assertTrue("timed out waiting for the questions", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask(); // the answer alone, no layout after it yet
            }
        }
        // The list's own count must already match the adapter's here, before any layout pass has
        // run.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // This drag is the touch input that would throw IllegalStateException if the two counts
        // disagreed.
        drag(list, -100);
        assertEquals("第一问 " + user.id, rowText(page, 2, R.id.item_mine_bangbang_content));
    }

    /** Adopting on a row's question marks that row answered, not the one below. */
    @Test
    public void adoptionMarksTheRowItCameFrom() {
        User me = signIn("asker");
        User helper = newUser("helper");
        // Each of the two questions gets one answer from helper, so both rows start unanswered.
        postAnswer(helper, postQuestion(me, "旧问题 " + me.id), "答旧问题", false);
        postAnswer(helper, postQuestion(me, "新问题 " + me.id), "答新问题", false);
        Activity page = start(userPage(me));
        ListView list = list(page, R.id.layout_user_bangbang_refresh_list);
        // The count is again the leading row plus the two questions.
        waitFor("the questions", () -> list.getCount() == 3);

        // Clicking row 1 opens the newer question, started for a result so the page can update
        // that row on return.
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1008, open.requestCode);
        assertEquals("新问题 " + me.id, ((BangBang) open.intent.getSerializableExtra(ConstantValue.BANGBANG)).contents);
        // The position extra is 0 while the list position is 1, because it counts questions
        // without the leading row; the returned result uses it to find row 1 again.
        assertEquals(0, open.intent.getIntExtra(ConstantValue.POSITION, -1));

        Activity detail = start(open.intent);
        ListView answers = list(detail, R.id.layout_bangbang_detail_refresh_list);
        // A count of 2 is the leading row plus the single answer.
        waitFor("the answer", () -> answers.getCount() == 2);
        row(answers, 1).findViewById(R.id.item_comment_caina).performClick();
        String answered = page.getString(R.string.yijieda);
        waitFor("the adoption", () -> text(detail.getWindow().getDecorView(), R.id.item_bangbang_head_state_tv).equals(answered));
        detail.finish();
        // Hands the finished detail's result back to the user page, which must mark the row the
        // question came from.
        returnResult(detail, page);

        // Row 1 turns answered while row 2, the older question, keeps the unanswered label; a
        // position off by one would mark row 2 instead.
        waitFor("the row answered", () -> rowText(page, 1, R.id.item_mine_bangbang_state_tv).equals(answered));
        assertEquals(page.getString(R.string.weijieda), rowText(page, 2, R.id.item_mine_bangbang_state_tv));
    }
}
