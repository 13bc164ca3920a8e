package com.renrero.msapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pulltorefresh.PullToRefreshListView;
import com.renrero.msapp.business.bangbang.BangBangDetailAction;
import com.renrero.msapp.business.image.CropImageAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.Comment;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.BangBangResponse;
import com.renrero.msapp.common.data.response.CommentResponse;
import com.renrero.msapp.util.JsonTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** What the question tests share: what others posted before, the detail screen, a picture from the album or camera. */
public abstract class QuestionTestBase extends AppTestBase {

    protected static final String GRADE = "初二";
    protected static final String SUBJECT = "物理";

    /** A question with a picture the user posted, as the server's list gives it. */
    protected static BangBang postQuestion(User asker, String text) {
        api("help/sethelp", "userId", asker.id, "SubjectName", SUBJECT, "GradeName", GRADE, "Contents", text,
                "imageUrl", upload());
        return serverQuestion(GRADE, SUBJECT, asker.id, text);
    }

    protected static void postAnswer(User who, BangBang question, String text, boolean picture) {
        api("answer/sethelp", "helpId", question.id, "userId", who.id, "Contents", text, "imageUrl", picture ? upload() : "");
    }

    /** A 400x300 picture stored on the server, as the app uploads one. */
    private static String upload() {
        try {
            return api("help/upload", "imageUrl", Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg(400, 300).toPath())));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user's question with that text on the first page of the server's list (newest first), or null. */
    protected static BangBang serverQuestion(String grade, String subject, String userId, String text) {
        for (BangBang b : ((BangBangResponse) JsonTools.getObject(api("help/querys", "isopen", "1", "currentPage", "1",
                "gradeName", grade, "subjectName", subject), BangBangResponse.class)).result) {
            if (b.userId.equals(userId) && b.contents.equals(text)) {
                return b;
            }
        }
        return null;
    }

    /** The question as the server's list has it now. */
    protected static BangBang reload(BangBang question) {
        return serverQuestion(GRADE, SUBJECT, question.userId, question.contents);
    }

    /** The first page of the question's answers on the server, oldest first. */
    protected static List<Comment> serverAnswers(String helpId) {
        return ((CommentResponse) JsonTools.getObject(api("answer/quranswer", "helpId", helpId, "currentPage", "1"),
                CommentResponse.class)).result;
    }

    protected static String relation(User me, User other) {
        return api("uid/relate", "userId", me.id, "ouserId", other.id);
    }

    protected static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The screens the app starts from now on, copied at startActivity as the system gets them (Robolectric keeps the app's object). */
    protected static List<Intent> watchStarts() {
        List<Intent> started = new ArrayList<Intent>();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(
                new Instrumentation.ActivityMonitor() {
                    @Override
                    public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                        started.add(new Intent(intent));
                        return null;
                    }
                });
        return started;
    }

    /** Opens the question's detail as a list row does, and waits for the first page of answers. */
    protected Activity openDetail(BangBang question, int position, int answers) {
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), BangBangDetailAction.class)
                .putExtra(ConstantValue.BANGBANG, question).putExtra(ConstantValue.POSITION, position));
        ListView list = list(detail, R.id.layout_bangbang_detail_refresh_list);
        waitFor("the answers", () -> list.getCount() == 1 + answers);
        return detail;
    }

    protected static ListView list(Activity screen, int pullListId) {
        return ((PullToRefreshListView) screen.findViewById(pullListId)).getRefreshableView();
    }

    /** The row at that position (the header counted), scrolled into view. */
    protected View row(ListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            waitFor("row " + position, () -> position >= list.getFirstVisiblePosition()
                    && position <= list.getLastVisiblePosition());
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger's drag down the view (up for a negative dy, in dp) from its middle, then let go. */
    protected static void drag(View view, int dy) {
        float distance = dy * view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f - distance / 2;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, x, y + distance * Math.min(step, 4) / 4, 0));
        }
    }

    /** Taps the right view (post) of the screen's TitleBar. */
    protected static void tapTitleRight(Activity screen, int titleBarId) {
        screen.findViewById(titleBarId).findViewById(R.id.title_right).performClick();
    }

    /** A row of the picture menu now showing: 0 take photo, 1 album. */
    protected static View popupRow(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((ViewGroup) popup.getContentView().findViewById(R.id.layout_bottom_popup_menu_list)).getChildAt(index);
    }

    /** The picture button, the menu's album row, a photo picked there, Save on the crop screen; waits for the picture. */
    protected void pickAlbumPicture(Activity screen, int buttonId, int pictureId) {
        click(screen, buttonId);
        popupRow(1).performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1005, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(400, 300))));
        cropAndShow(screen, pictureId);
    }

    /** Runs the crop screen started for 1006, taps Save, hands its result back and waits for the picture. */
    protected void cropAndShow(Activity screen, int pictureId) {
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1006, crop.requestCode);
        assertEquals(CropImageAction.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropScreen = start(crop.intent);
        click(cropScreen, R.id.save);
        returnResult(cropScreen, screen);
        ImageView picture = (ImageView) screen.findViewById(pictureId);
        waitFor("the picture", () -> picture.isShown() && picture.getDrawable() != null);
    }

    /**
     * The picture button, the menu's camera row; the system destroys the screen while the camera is in front and
     * makes it anew; the photo, written where the app asked, goes to the crop screen and shows. The screen made anew.
     */
    protected Activity takePhotoWithCamera(Activity screen, int buttonId, int pictureId) throws IOException {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(FakeMediaScanner.class).create(media);
        click(screen, buttonId);
        popupRow(0).performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1004, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(jpeg(640, 480).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        screen = recreate(screen);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndShow(screen, pictureId);
        return screen;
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
