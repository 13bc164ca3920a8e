/*
 * Checks the screen for posting a question. A test picks a grade and subject in two grids, types
 * the text, attaches a picture from the album or the camera through the crop screen, and taps post
 * in the title bar. A successful post is checked on the server: the question is listed under its
 * grade and subject, both image URLs return bytes, and the stored width of the resized copy
 * matches its decoded bitmap. The checks before posting are exercised one missing input at a time.
 */
package com.renrero.msapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.GridView;

import com.renrero.msapp.business.bangbang.PostBangBangAction;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.User;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Posting a question with grade, subject, text and a picture. */
public class PostBangBangTest extends QuestionTestBase {

    /** The screen as the BangBang tab's "+" starts it (request 1003, no extras). */
    private Activity openPost() {
        // The screen is started with a bare intent and no extras.
        return start(new Intent(RuntimeEnvironment.getApplication(), PostBangBangAction.class));
    }

    /** Picks in the grade and subject grids (shown on opening; the option row toggles them), then taps confirm. */
    private static void chooseGradeSubject(Activity post, String grade, String subject) {
        // Each grid item is found by its label in the same string array the grid shows, e.g. "高二"
        // in R.array.grade.
        tapItem((GridView) post.findViewById(R.id.item_grade_subject_grade), R.array.grade, grade);
        tapItem((GridView) post.findViewById(R.id.item_grade_subject_subject), R.array.subject, subject);
        // Confirming hides the grids and writes the choice into the option row, as
        // postsQuestionWithAlbumPicture asserts.
        click(post, R.id.item_grade_subject_submit);
    }

    private static void tapItem(GridView grid, int arrayId, String item) {
        int position = Arrays.asList(grid.getResources().getStringArray(arrayId)).indexOf(item);
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted. The position is also passed as the row id.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void postsQuestionWithAlbumPicture() throws Exception {
        User me = signIn("asker");
        Activity post = openPost();
        chooseGradeSubject(post, "高二", "化学");
        // The option row shows the grade followed by the subject: "高二" + "化学".
        assertEquals("高二化学", text(post.getWindow().getDecorView(), R.id.layout_post_bangbang_option_tv));
        assertFalse(post.findViewById(R.id.layout_post_bangbang_gradesubject).isShown());
        // The user's id makes the text unique, so serverQuestion finds exactly this post.
        String question = "浓硫酸怎么稀释 " + me.id;
        ((EditText) post.findViewById(R.id.layout_post_bangbang_content)).setText(question);
        pickAlbumPicture(post, R.id.layout_post_bangbang_image_btn, R.id.layout_post_bangbang_image_iv);

        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        // The screen finishes only after the post is sent and accepted.
        waitFor("the post", post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The user's question count goes from 0 to 1 locally.
        assertEquals(1, App.user.twnum);
        BangBang posted = serverQuestion("高二", "化学", me.id, question);
        assertNotNull("the server lists the question", posted);
        assertTrue(fetch(posted.imageUrl).length > 0);
        assertTrue(posted.resizedImageWidth > 0 && posted.resizedImageHeight > 0);
        byte[] resized = fetch(posted.resizedImageUrl);
        // The stored width of the resized copy must equal the width of the bitmap decoded from its
        // bytes.
        assertEquals(posted.resizedImageWidth, BitmapFactory.decodeByteArray(resized, 0, resized.length).getWidth());
    }

    @Test
    public void checksBeforePosting() {
        signIn("careless");
        Activity post = openPost();
        EditText content = (EditText) post.findViewById(R.id.layout_post_bangbang_content);
        content.setText("没选年级的问题");
        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        // Text is set but no grade is chosen, so the grade tip is shown.
        assertEquals(post.getString(R.string.grade_tips), ShadowToast.getTextOfLatestToast());

        chooseGradeSubject(post, GRADE, SUBJECT);
        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        // With grade and subject chosen but no picture, the picture tip comes next.
        assertEquals(post.getString(R.string.image_tips), ShadowToast.getTextOfLatestToast());

        pickAlbumPicture(post, R.id.layout_post_bangbang_image_btn, R.id.layout_post_bangbang_image_iv);
        // Text made only of spaces counts as empty.
        content.setText("   ");
        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        settle(); // nothing sent: no later message, the screen stays
        assertEquals(post.getString(R.string.question_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        // The question count stays 0, since nothing was posted.
        assertEquals(0, App.user.twnum);
    }

    /** The camera path, the screen made anew while the camera is in front. */
    @Test
    public void takesPhotoWithCamera() throws Exception {
        signIn("photographer");
        // The helper recreates the screen while the camera is in front, then checks that the
        // cropped photo shows on the new screen.
        takePhotoWithCamera(openPost(), R.id.layout_post_bangbang_image_btn, R.id.layout_post_bangbang_image_iv);
    }
}
