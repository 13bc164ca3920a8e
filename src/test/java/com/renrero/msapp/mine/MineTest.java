/*
 * Builds a user through direct API calls: two questions, one of them answered, plus two answers to
 * another user's question, one of which is adopted. It then checks the mine tab's header name and
 * counts, the order and state of the question rows, and the settings button. Finally it adopts an
 * answer from a row's detail screen. That adoption must update the header while the detail is
 * open, and the row once the detail returns its result.
 */
package com.renrero.msapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pulltorefresh.PullToRefreshListView;
import com.renrero.msapp.App;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.bangbang.BangBangDetailAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.business.mine.SettingAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.bean.UserBangBangResponse;
import com.renrero.msapp.common.data.response.CommentResponse;
import com.renrero.msapp.common.data.response.UserListResponse;
import com.renrero.msapp.util.JsonTools;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The mine tab's header, my questions, settings, and a question adopted from there. */
public class MineTest extends AppTestBase {

    /** The asker's new question (with the given picture): its id. */
    private static String ask(User asker, String contents, String picture) {
        // Takes the first question on the asker's page 1 as the new one, so it relies on that page
        // listing the newest question first.
        api("help/sethelp", "userId", asker.id, "GradeName", "三年级", "SubjectName", "历史", "Contents", contents,
                "imageUrl", picture);
        return ((UserBangBangResponse) JsonTools.getObject(api("users/getId", "Id", asker.id, "currentPage", "1"),
                UserBangBangResponse.class)).help.result.get(0).id;
    }

    /**
     * Takes the last answer on page 1 as the new one, which relies on answers being listed oldest
     * first and fitting on the first page.
     */
    private static String answer(String helpId, User by) {
        api("answer/sethelp", "helpId", helpId, "userId", by.id, "Contents", "答案" + by.userName);
        CommentResponse answers = (CommentResponse) JsonTools.getObject(
                api("answer/quranswer", "helpId", helpId, "currentPage", "1"), CommentResponse.class);
        return answers.result.get(answers.result.size() - 1).id;
    }

    @Test
    public void myHeaderQuestionsSettingsAndAnAdoptionFromMyList() throws IOException {
        User me = newUser("mine"), other = newUser("other");
        // The tag makes this run's questions recognisable, and its trailing space separates it
        // from the suffixes below. One 300x20 JPEG is uploaded once, and its returned URL is
        // reused as the picture of every question.
        String tag = "mine" + System.nanoTime() + " ", picture = api("help/upload", "imageUrl",
                Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg(300, 20).toPath())));
        // I asked twice, one of them has an answer; I answered another's question twice, one was adopted
        ask(me, tag + "older", picture);
        // Only the newer question gets an answer, so it is the one that can be adopted from the
        // detail later.
        String newer = ask(me, tag + "newer", picture);
        answer(newer, other);
        String theirs = ask(other, tag + "theirs", picture);
        answer(theirs, me);
        // The other user adopts my second answer to their question, which gives me one adopted
        // answer out of two.
        api("help/setok", "Id", theirs, "Ids", answer(theirs, me), "userId", other.id);
        // Signs me in by setting App.user from the login reply's first result, without going
        // through the login screen.
        App.user = ((UserListResponse) JsonTools.getObject(
                api("users/login", "loingName", me.loingName, "pssword", "pw"), UserListResponse.class)).result.get(0);

        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainAction.class));
        click(main, R.id.main_mine_layout);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.layout_mine_refresh_list)).getRefreshableView();
        // Three items means the header row plus my two questions. More than one child means at
        // least the newer question's row has a view to read.
        waitFor("my questions", () -> list.getCount() == 3 && list.getChildCount() > 1);
        assertEquals(me.userName, text(list, R.id.item_mine_head_name));
        // The post count stays 0/2 until the adoption below turns it into 1/2. The adopt count
        // reads 1/2 because one of my two answers was adopted.
        assertEquals("0/2", text(list, R.id.item_mine_head_bar_post_count));
        assertEquals("1/2", text(list, R.id.item_mine_head_bar_adopt_count));
        assertEquals(tag + "newer", text(list.getChildAt(1), R.id.item_mine_bangbang_content));
        // The older row need not have a view on screen, so it is checked through the adapter's
        // item instead.
        assertEquals(tag + "older", ((BangBang) list.getItemAtPosition(2)).contents);
        // The newer question has an answer but none adopted, so its row shows "未解答".
        assertEquals("未解答", text(list.getChildAt(1), R.id.item_mine_bangbang_state_tv));

        main.findViewById(R.id.layout_mine_title_bar).findViewById(R.id.title_right).performClick();
        assertEquals(SettingAction.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Tapping the newer row must start the detail for a result, with request code 1009 and
        // that question as the BANGBANG extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1009, started.requestCode);
        assertEquals(newer, ((BangBang) started.intent.getSerializableExtra(ConstantValue.BANGBANG)).id);

        // adopting there counts in my header at once, and marks my row when the detail closes
        Activity detail = start(started.intent);
        assertEquals(BangBangDetailAction.class, detail.getClass());
        // The adopt button may not be inflated yet, hence the null check before isShown.
        waitFor("the answer", () -> detail.findViewById(R.id.item_comment_caina) != null
                && detail.findViewById(R.id.item_comment_caina).isShown());
        detail.findViewById(R.id.item_comment_caina).performClick();
        // The header must turn 1/2 while the detail is still open, before any result reaches the
        // main screen.
        waitFor("the adoption", () -> "1/2".equals(text(list, R.id.item_mine_head_bar_post_count)));
        detail.findViewById(R.id.layout_bangbang_detail_title_bar).findViewById(R.id.title_left).performClick();
        assertTrue(detail.isFinishing());
        returnResult(detail, main);
        // The row changes to "已解答" only after the detail's result is handed back.
        waitFor("my row answered", () -> "已解答".equals(text(list.getChildAt(1), R.id.item_mine_bangbang_state_tv)));
    }
}
