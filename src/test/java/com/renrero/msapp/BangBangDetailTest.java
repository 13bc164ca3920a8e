/*
 * Checks the question detail screen against the stub server. Each test posts questions and answers
 * through the API as other users, sets who is signed in, and opens the detail screen through the
 * shared helpers. Then it checks the header, the paging of answers, the picture viewer and the
 * follow button. The signed-in user matters for the follow tests, since whether the follow button
 * shows depends on the viewer's relation to the asker.
 */
package com.renrero.msapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrero.msapp.business.image.ImageAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.Comment;
import com.renrero.msapp.common.data.bean.User;

import java.util.List;

import org.junit.Test;

/** The question's detail, and following the asker from it. */
public class BangBangDetailTest extends QuestionTestBase {

    /** A question by another user with eleven answers, the first with a picture. */
    private static BangBang questionWithElevenAnswers(User asker) {
        // The asker's id in the text makes the question unique, so serverQuestion picks this one
        // out of the server's first page.
        BangBang question = postQuestion(asker, "斜面上的木块受几个力 " + asker.id);
        User helper = newUser("helper");
        for (int i = 1; i <= 11; i++) {
            // Only the first answer (i == 1) gets an uploaded picture, and
            // answerPictureOpensWithResizedCopy relies on that.
            postAnswer(helper, question, "回答" + i, i == 1);
        }
        // The question is reloaded so the bean carries the server's state after the answers, such
        // as the count of 11 the header shows.
        return reload(question);
    }

    @Test
    public void showsQuestionPagesAnswersAndOpensPicture() {
        signIn("reader");
        User asker = newUser("asker");
        BangBang question = questionWithElevenAnswers(asker);
        // Waits for 11 rows: the header plus a first page of 10 answers, so the 11th answer is not
        // loaded yet.
        Activity detail = openDetail(question, 0, 10);

        View screen = detail.getWindow().getDecorView();
        assertEquals(asker.userName, text(screen, R.id.item_bangbang_head_author));
        assertEquals(question.contents, text(screen, R.id.item_bangbang_head_content));
        assertEquals(GRADE, text(screen, R.id.item_bangbang_head_grade));
        assertEquals(SUBJECT, text(screen, R.id.item_bangbang_head_subject));
        // The reply count is the number with the reply string appended, e.g. "11" followed by
        // R.string.reply.
        assertEquals("11" + detail.getString(R.string.reply), text(screen, R.id.item_bangbang_head_replycount));

        // the next page: scroll to the last answer, then pull up
        ListView list = list(detail, R.id.layout_bangbang_detail_refresh_list);
        // Position 10 holds the tenth answer because position 0 is the header.
        assertEquals("回答10", ((Comment) list.getItemAtPosition(10)).contents);
        row(list, 10);
        // A drag of -120 dp pulls the list up from its middle, which loads the next page and
        // brings the list to 12 rows.
        drag(detail.findViewById(R.id.layout_bangbang_detail_refresh_list), -120);
        waitFor("the second page", () -> list.getCount() == 12);
        assertEquals("回答11", ((Comment) list.getItemAtPosition(11)).contents);

        // the question's picture, full size
        List<Intent> started = watchStarts();
        // watchStarts is registered just before this tap so that the intent the header picture
        // starts is captured.
        row(list, 0).findViewById(R.id.item_bangbang_head_picture).performClick();
        Intent open = started.get(0);
        assertEquals(ImageAction.class.getName(), open.getComponent().getClassName());
        // The data is the full picture's URL, and the extra carries the resized copy the viewer
        // shows first.
        assertEquals(question.imageUrl, open.getDataString());
        assertEquals(question.resizedImageUrl, open.getStringExtra(ConstantValue.IMAGE_URL));
        Activity image = start(open);
        ImageView picture = (ImageView) image.findViewById(R.id.layout_image_view_small);
        // 400 is the width of the 400x300 picture that upload() stored, so this waits until the
        // viewer holds that picture and its progress view is gone.
        waitFor("the full picture", () -> !image.findViewById(R.id.layout_image_view_progress).isShown()
                && picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 400);
        picture.performClick();
        assertTrue(image.isFinishing());
    }

    /** An answer's picture opens with its resized copy to show first. */
    @Test
    public void answerPictureOpensWithResizedCopy() {
        User asker = newUser("asker");
        BangBang question = questionWithElevenAnswers(asker);
        // serverAnswers lists the oldest first, so this is "回答1", the only answer with a picture.
        Comment first = serverAnswers(question.id).get(0);
        Activity detail = openDetail(question, 0, 10);

        // Row 1 is the first answer, after the header at row 0.
        View row = row(list(detail, R.id.layout_bangbang_detail_refresh_list), 1);
        List<Intent> started = watchStarts();
        row.findViewById(R.id.item_comment_picture).performClick();
        Intent open = started.get(0);
        assertEquals(ImageAction.class.getName(), open.getComponent().getClassName());
        assertEquals(first.imageUrl, open.getDataString());
        assertEquals(first.resizedImageUrl, open.getStringExtra(ConstantValue.IMAGE_URL));
    }

    @Test
    public void followsAskerFromHeader() {
        User me = signIn("fan");
        User asker = newUser("asker");
        // The asker already follows the viewer, which relation reports as "2". Once the viewer
        // follows back, it becomes "3".
        api("uid/payAttent", "userId", asker.id, "fid", me.id); // the asker follows me: relation 2
        // With 0 answers, openDetail waits only for the header row.
        Activity detail = openDetail(postQuestion(asker, "电路图怎么画 " + asker.id), 0, 0);
        View follow = detail.findViewById(R.id.item_bangbang_head_add);
        waitFor("the follow button", follow::isShown);

        follow.performClick();
        // The button hides once the follow has gone through.
        waitFor("the follow", () -> !follow.isShown());
        assertEquals("3", relation(me, asker));
    }

    @Test
    public void followButtonOnlyForWhoDoesNotFollowYet() {
        User asker = newUser("asker");
        BangBang question = postQuestion(asker, "浮力 " + asker.id);

        // The asker is set as the signed-in user directly, so the viewer is the question's author.
        App.user = asker;
        Activity own = openDetail(question, 0, 0);
        // settle runs pending work, so the visibility checked is the one after the screen has
        // loaded.
        settle();
        assertEquals(View.GONE, own.findViewById(R.id.item_bangbang_head_add).getVisibility());

        User fan = signIn("fan");
        // Here the viewer already follows the asker, so the button stays hidden.
        api("uid/payAttent", "userId", fan.id, "fid", asker.id);
        Activity following = openDetail(question, 0, 0);
        settle();
        assertEquals(View.GONE, following.findViewById(R.id.item_bangbang_head_add).getVisibility());
    }
}
