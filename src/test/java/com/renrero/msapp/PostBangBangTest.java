package com.renrero.msapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.renrero.msapp.business.bangbang.PostBangBangAction;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.User;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job 5: posting a question with grade, subject, text and a picture. */
public class PostBangBangTest extends QuestionTestBase {

    /** The screen as the BangBang tab's "+" starts it (request 1003, no extras). */
    private Activity openPost() {
        return start(new Intent(RuntimeEnvironment.getApplication(), PostBangBangAction.class));
    }

    /** Picks in the grade and subject grids (shown on opening; the option row toggles them), then taps confirm. */
    private static void chooseGradeSubject(Activity post, String grade, String subject) {
        tapItem((GridView) post.findViewById(R.id.item_grade_subject_grade), R.array.grade, grade);
        tapItem((GridView) post.findViewById(R.id.item_grade_subject_subject), R.array.subject, subject);
        click(post, R.id.item_grade_subject_submit);
    }

    private static void tapItem(GridView grid, int arrayId, String item) {
        int position = Arrays.asList(grid.getResources().getStringArray(arrayId)).indexOf(item);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void postsQuestionWithAlbumPicture() throws Exception {
        User me = signIn("asker");
        Activity post = openPost();
        chooseGradeSubject(post, "高二", "化学");
        assertEquals("高二化学", text(post.getWindow().getDecorView(), R.id.layout_post_bangbang_option_tv));
        assertFalse(post.findViewById(R.id.layout_post_bangbang_gradesubject).isShown());
        String question = "浓硫酸怎么稀释 " + me.id;
        ((EditText) post.findViewById(R.id.layout_post_bangbang_content)).setText(question);
        pickAlbumPicture(post, R.id.layout_post_bangbang_image_btn, R.id.layout_post_bangbang_image_iv);

        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        waitFor("the post", post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertEquals(1, App.user.twnum);
        BangBang posted = serverQuestion("高二", "化学", me.id, question);
        assertNotNull("the server lists the question", posted);
        assertTrue(fetch(posted.imageUrl).length > 0);
        assertTrue(posted.resizedImageWidth > 0 && posted.resizedImageHeight > 0);
        byte[] resized = fetch(posted.resizedImageUrl);
        assertEquals(posted.resizedImageWidth, BitmapFactory.decodeByteArray(resized, 0, resized.length).getWidth());
    }

    @Test
    public void checksBeforePosting() {
        signIn("careless");
        Activity post = openPost();
        EditText content = (EditText) post.findViewById(R.id.layout_post_bangbang_content);
        content.setText("没选年级的问题");
        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        assertEquals(post.getString(R.string.grade_tips), ShadowToast.getTextOfLatestToast());

        chooseGradeSubject(post, GRADE, SUBJECT);
        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        assertEquals(post.getString(R.string.image_tips), ShadowToast.getTextOfLatestToast());

        pickAlbumPicture(post, R.id.layout_post_bangbang_image_btn, R.id.layout_post_bangbang_image_iv);
        content.setText("   ");
        tapTitleRight(post, R.id.layout_post_bangbang_title_bar);
        settle(); // nothing sent: no later message, the screen stays
        assertEquals(post.getString(R.string.question_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertEquals(0, App.user.twnum);
    }

    /** The camera path: the photo, written where the app asked, goes to the crop screen and shows. */
    @Test
    public void takesPhotoWithCamera() throws Exception {
        signIn("photographer");
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(FakeMediaScanner.class).create(media);
        Activity post = openPost();

        click(post, R.id.layout_post_bangbang_image_btn);
        popupRow(0).performClick();
        IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(1004, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(jpeg(640, 480).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndShow(post, R.id.layout_post_bangbang_image_iv);
    }

    /** The media scanner: Android has it scan the camera intent's output file (targetSdk < R); it answers the file's Uri. */
    public static class FakeMediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
