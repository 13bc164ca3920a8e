/*
 * Robolectric tests that drive the detail and answer screens against the API server: answering
 * with text, with pictures, refusing blank text, and adopting an answer as the asker. Each test
 * sets up users and questions through helpers, acts through views, then waits for the app's worker
 * threads and checks both the screen and the server's stored answers.
 */
package com.renrero.msapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.Comment;
import com.renrero.msapp.common.data.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Answering from the question's detail, and adopting an answer. */
public class AnswerAdoptTest extends QuestionTestBase {

    /** The answer screen, opened by the detail header's answer button (request 1007). */
    private Activity openAnswer(Activity detail) {
        click(detail, R.id.item_bangbang_head_gotoanswer);
        IntentForResult answer = shadowOf(detail).getNextStartedActivityForResult();
        // 1007 is the request code the header's answer button must use; a different code fails
        // here before the answer screen starts.
        assertEquals(1007, answer.requestCode);
        return start(answer.intent);
    }

    @Test
    public void answersWithText() {
        User me = signIn("helper");
        // The helper's id in the text keeps the question unique within the run.
        BangBang question = postQuestion(newUser("asker"), "摩擦力的方向 " + me.id);
        Activity detail = openDetail(question, 0, 0);
        Activity answer = openAnswer(detail);

        ((EditText) answer.findViewById(R.id.layout_post_answer_content)).setText("与相对运动方向相反");
        tapTitleRight(answer, R.id.layout_post_answer_title_bar);
        // The post goes out on a worker thread, so the test waits for the screen to finish instead
        // of asserting at once.
        waitFor("the answer", answer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        assertEquals(1, App.user.cnnum);
        Comment posted = serverAnswers(question.id).get(0);
        assertEquals(me.id, posted.userId);
        assertEquals("与相对运动方向相反", posted.contents);

        // back on the detail: one more reply, and the answer listed
        returnResult(answer, detail);
        ListView list = list(detail, R.id.layout_bangbang_detail_refresh_list);
        // Two rows: the question header at position 0 and the one answer.
        waitFor("the new answer", () -> list.getCount() == 2);
        assertEquals("1" + detail.getString(R.string.reply), text(list, R.id.item_bangbang_head_replycount));
    }

    @Test
    public void emptyAnswerIsNotSent() {
        signIn("helper");
        BangBang question = postQuestion(newUser("asker"), "什么是惯性 " + System.nanoTime());
        Activity answer = openAnswer(openDetail(question, 0, 0));

        ((EditText) answer.findViewById(R.id.layout_post_answer_content)).setText("  ");
        tapTitleRight(answer, R.id.layout_post_answer_title_bar);
        // settle waits until the HTTP workers stay idle over four checks, so a request sent by
        // mistake would show up below.
        settle(); // nothing sent: no later message, the screen stays
        // Spaces only count as empty: the hint text comes back as a toast instead.
        assertEquals(answer.getString(R.string.answer_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isFinishing());
        assertTrue(serverAnswers(question.id).isEmpty());
        assertEquals(0, App.user.cnnum);
    }

    @Test
    public void answersWithPicture() throws Exception {
        signIn("helper");
        BangBang question = postQuestion(newUser("asker"), "画出受力图 " + System.nanoTime());
        Activity answer = openAnswer(openDetail(question, 0, 0));

        ((EditText) answer.findViewById(R.id.layout_post_answer_content)).setText("见图");
        pickAlbumPicture(answer, R.id.layout_post_answer_image_btn, R.id.layout_post_answer_image_iv);
        // The camera helper returns the answer screen to continue with, so answer is reassigned
        // before sending.
        answer = takePhotoWithCamera(answer, R.id.layout_post_answer_image_btn, R.id.layout_post_answer_image_iv);
        tapTitleRight(answer, R.id.layout_post_answer_title_bar);
        waitFor("the answer", answer::isFinishing);
        Comment posted = serverAnswers(question.id).get(0);
        assertEquals("见图", posted.contents);
        // A positive resized width shows the server got an actual image, and fetching imageUrl
        // proves the file is stored.
        assertTrue(posted.resizedImageWidth > 0);
        assertTrue(fetch(posted.imageUrl).length > 0);
    }

    @Test
    public void askerAdoptsAnswer() {
        User me = signIn("asker");
        BangBang question = postQuestion(me, "功和能 " + me.id);
        postAnswer(newUser("helper"), question, "功是能量转化的量度", false);
        // 3 is the list position handed to the detail; it comes back as the POSITION extra when
        // the screen finishes.
        Activity detail = openDetail(reload(question), 3, 1);
        ListView list = list(detail, R.id.layout_bangbang_detail_refresh_list);

        View adopt = row(list, 1).findViewById(R.id.item_comment_caina);
        assertTrue(adopt.isShown());
        assertEquals(detail.getString(R.string.caina), text(row(list, 1), R.id.item_comment_caina));
        adopt.performClick();
        View screen = detail.getWindow().getDecorView();
        // The header switches to the answered state once the server confirms the adoption.
        waitFor("the adoption", () -> text(screen, R.id.item_bangbang_head_state_tv).equals(detail.getString(R.string.yijieda)));
        waitFor("the answers again", () -> list.getCount() == 2
                && text(row(list, 1), R.id.item_comment_caina).equals(detail.getString(R.string.yicaina)));
        // The server keeps the question status as the text "1" but the answer status as the number
        // 1.
        assertEquals("1", reload(question).status);
        assertEquals(1, serverAnswers(question.id).get(0).status);

        detail.finish();
        // Finishing after an adoption reports RESULT_OK with the position the detail was opened
        // with.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra(ConstantValue.POSITION, -1));
    }

    /** 采纳 shows only for the asker, on others' answers, while the question is open. */
    @Test
    public void onlyAskerMayAdoptOnOpenQuestion() {
        User asker = newUser("asker");
        User helper = newUser("helper");
        BangBang question = postQuestion(asker, "电阻 " + asker.id);
        // The asker's own answer is posted first, so it is row 1 and the helper's is row 2.
        postAnswer(asker, question, "我自己补充一下", false);
        postAnswer(helper, question, "欧姆定律", false);
        question = reload(question);

        App.user = helper;
        assertEquals(View.GONE, adoptButton(openDetail(question, 0, 2), 1).getVisibility());

        App.user = asker;
        Activity own = openDetail(question, 0, 2);
        assertEquals(View.GONE, adoptButton(own, 1).getVisibility());
        assertEquals(View.VISIBLE, adoptButton(own, 2).getVisibility());

        Comment adopted = serverAnswers(question.id).get(1);
        // Adopting directly through the API closes the question without going through the screen.
        api("help/setok", "Id", question.id, "Ids", adopted.id, "userId", asker.id);
        Activity closed = openDetail(reload(question), 0, 2);
        assertEquals(View.GONE, adoptButton(closed, 1).getVisibility());
        assertEquals(closed.getString(R.string.yicaina), text(adoptButton(closed, 2), R.id.item_comment_caina));
    }

    private View adoptButton(Activity detail, int position) {
        return row(list(detail, R.id.layout_bangbang_detail_refresh_list), position).findViewById(R.id.item_comment_caina);
    }
}
