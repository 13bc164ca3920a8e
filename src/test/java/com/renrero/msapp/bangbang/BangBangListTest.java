/*
 * Exercises the main screen's question list against the server: pages of ten, pull down and pull
 * up, the grade and subject filter, opening a question, and a filter chosen while a reload is
 * still pending. Questions are created through ask with one uploaded picture and a per-run tag, so
 * this run's items can be told apart from others. pull sends a fake touch drag and choose clicks a
 * grid cell found by the value's index in a string array. The single test runs as one sequence,
 * and each step relies on the list state that the step before it left.
 */
package com.renrero.msapp.bangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pulltorefresh.PullToRefreshListView;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.bangbang.BangBangDetailAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.BangBang;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The question list's pages, pull down and up, the grade/subject filter, opening a question. */
public class BangBangListTest extends AppTestBase {

    /**
     * The filter the test picks later; all eleven tagged questions are asked with it, so the
     * filtered list must contain them.
     */
    private static final String GRADE = "二年级", SUBJECT = "生物";

    private static String picture() throws IOException {
        // Uploads a generated JPEG as Base64 and returns the server's answer, which every ask then
        // passes on as imageUrl.
        return api("help/upload", "imageUrl",
                Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg(300, 20).toPath())));
    }

    private static void ask(String userId, String grade, String subject, String contents, String picture) {
        // The arguments after the path are key and value pairs sent to the server.
        api("help/sethelp", "userId", userId, "GradeName", grade, "SubjectName", subject, "Contents", contents,
                "imageUrl", picture);
    }

    private static BangBang item(ListView list, int position) {
        // Reads the adapter's bean rather than a row view, so items that are off screen can be
        // checked as well.
        return (BangBang) list.getAdapter().getItem(position);
    }

    /** A finger drags over the list by the given part of its height (positive: down). */
    private void pull(PullToRefreshListView view, float part) {
        // A downward pull starts at 20% of the height and an upward one at 80%, so with part 0.6
        // the finger goes from 20% to 80% or from 80% to 20% and stays inside the view.
        float from = view.getHeight() * (part > 0 ? 0.2f : 0.8f), to = from + view.getHeight() * part;
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and are 50 ms apart, so the view handles them as a
        // single gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    private static void choose(View gradeSubject, int gridId, int arrayId, String value) {
        // The grid position is the value's index in the array resource; a value missing from the
        // array gives -1.
        int at = Arrays.asList(gradeSubject.getResources().getStringArray(arrayId)).indexOf(value);
        ((GridView) gradeSubject.findViewById(gridId)).performItemClick(null, at, at);
    }

    @Test
    public void pagesPullsFilterAndOpensAQuestion() throws IOException {
        // The tag includes System.nanoTime, so questions left by earlier runs cannot match it.
        String tag = "bb" + System.nanoTime() + " ", picture = picture(), asker = newUser("asker").id;
        // Eleven questions, tagged 0 to 10, are one more than a page of ten, so the oldest can
        // only show up through paging.
        for (int i = 0; i <= 10; i++) {
            ask(asker, GRADE, SUBJECT, tag + i, picture);
        }
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainAction.class));
        PullToRefreshListView pullList = (PullToRefreshListView) main.findViewById(R.id.layout_bangbang_refresh_list);
        ListView list = pullList.getRefreshableView();
        // The wait also requires drawn children, because screenText reads drawn views.
        waitFor("page 1", () -> list.getCount() == 10 && list.getChildCount() > 0);
        // Newest first: page 1 runs from tag 10 down to tag 1.
        assertEquals(tag + 10, item(list, 0).contents);
        assertEquals(tag + 1, item(list, 9).contents);
        assertTrue(screenText(list).contains(tag + 10));

        // someone asks meanwhile; a pull down starts again from page 1
        ask(newUser("later").id, "高三", "数学", tag + "later", picture);
        pull(pullList, 0.6f);
        // The new question heading a ten-item list shows that the reload started again from page 1
        // instead of appending.
        waitFor("the reload", () -> list.getCount() == 10 && (tag + "later").equals(item(list, 0).contents));

        // at the end of the list a pull up appends page 2
        list.setSelection(9);
        // The pull up is tried only once the list shows its last row, position 9.
        waitFor("the end of the list", () -> list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == 9);
        pull(pullList, -0.6f);
        waitFor("page 2", () -> list.getCount() > 10);
        // After the reload, page 1 held "later" and tags 10 down to 2, so page 2 puts tag 1 at
        // position 10 and tag 0 at 11.
        assertEquals(tag + "later", item(list, 0).contents);
        assertEquals(tag + 1, item(list, 10).contents);
        assertEquals(tag + 0, item(list, 11).contents);

        // the title opens the grade and subject picker; its choice filters the list
        View picker = main.findViewById(R.id.layout_bangbang_gradesubject);
        main.findViewById(R.id.layout_bangbang_title_bar).findViewById(R.id.title_title_box).performClick();
        assertTrue(picker.isShown());
        choose(picker, R.id.item_grade_subject_grade, R.array.grade_all, GRADE);
        choose(picker, R.id.item_grade_subject_subject, R.array.subject_all, SUBJECT);
        click(main, R.id.item_grade_subject_submit);
        assertFalse(picker.isShown());
        // The wait ends only after the filter's reply has replaced the list, the list is back at
        // the top, and at least two rows are drawn, which the row clicks below need.
        waitFor("the filtered list", () -> list.getCount() == 10 && (tag + 10).equals(item(list, 0).contents)
                && list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1);
        // Every item must match both grade and subject, so questions from other runs with a
        // different filter cannot slip in.
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(GRADE + SUBJECT, item(list, i).gradeName + item(list, i).subjectName);
        }

        // a row's picture or text opens that question
        ShadowActivity shadow = shadowOf(main);
        // Row 0 is clicked on its picture and row 1 on its text; each starts the detail for a
        // result carrying that row's bean and position.
        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).findViewById(row == 0 ? R.id.item_bangbang_picture : R.id.item_bangbang_content)
                    .performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(BangBangDetailAction.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(1008, started.requestCode);
            assertEquals(item(list, row).id,
                    ((BangBang) started.intent.getSerializableExtra(ConstantValue.BANGBANG)).id);
            assertEquals(row, started.intent.getIntExtra(ConstantValue.POSITION, -1));
            if (row == 1) {
                // Only the second detail is started; it shows tag 9, the second newest item under
                // the filter.
                Activity detail = start(started.intent);
                assertTrue(screenText(detail.getWindow().getDecorView()).contains(tag + 9));
            }
        }

        // a filter chosen while the page before it still loads: only the filter's reply fills the list
        pull(pullList, 0.6f);
        main.findViewById(R.id.layout_bangbang_title_bar).findViewById(R.id.title_title_box).performClick();
        choose(picker, R.id.item_grade_subject_grade, R.array.grade_all, "高三");
        choose(picker, R.id.item_grade_subject_subject, R.array.subject_all, "数学");
        click(main, R.id.item_grade_subject_submit);
        settle();
        assertEquals(tag + "later", item(list, 0).contents);
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("高三数学", item(list, i).gradeName + item(list, i).subjectName);
        }
    }
}
