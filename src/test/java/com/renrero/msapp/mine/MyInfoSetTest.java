/*
 * Drives the profile editing screen. With nobody signed in, saving and going back must not crash.
 * Signed in, the test edits each text field through the shared edit box, picks sex from a dialog
 * and grade from a grid, and replaces the avatar through album pick and crop. It then saves and
 * compares the server's copy of the user and App.user field by field.
 */
package com.renrero.msapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.renrero.msapp.App;
import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.image.CropImageAction;
import com.renrero.msapp.business.mine.MyInfoSetAction;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.bean.UserBangBangResponse;
import com.renrero.msapp.util.JsonTools;

import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Edit my profile, avatar included, and save it. */
public class MyInfoSetTest extends AppTestBase {

    /**
     * The screen edit() works on; each test assigns it before its first edit() call.
     */
    private Activity mScreen;

    /** Taps a row, types into the edit box and confirms (or cancels). */
    private void edit(int row, String value, boolean confirm) {
        click(mScreen, row);
        // The edit box must be visible after tapping a row, else the typed value would go into a
        // hidden field.
        assertEquals(View.VISIBLE, mScreen.findViewById(R.id.layout_myinfo_set_edit_box).getVisibility());
        ((EditText) mScreen.findViewById(R.id.layout_myinfo_set_edit_box_txt)).setText(value);
        click(mScreen, confirm ? R.id.layout_myinfo_set_edit_box_confirm : R.id.layout_myinfo_set_edit_box_cancel);
    }

    /** Nobody signed in, as when the system brings the screen back after the app's process ended. */
    @Test
    public void withNobodySignedInSaveAndBackDoNotCrash() {
        mScreen = start(new Intent(RuntimeEnvironment.getApplication(), MyInfoSetAction.class));
        click(mScreen, R.id.title_right);
        mScreen.onBackPressed();
        assertTrue(mScreen.isFinishing());
    }

    @Test
    public void editAndSaveProfileWithAvatar() throws Exception {
        User me = signIn("profile");
        mScreen = start(new Intent(RuntimeEnvironment.getApplication(), MyInfoSetAction.class));
        edit(R.id.layout_myinfo_set_nick, "小明", true);
        edit(R.id.layout_myinfo_set_slogins, "好好学习", true);
        edit(R.id.layout_myinfo_set_age, "13", true);
        edit(R.id.layout_myinfo_set_qq, "12345", true);
        edit(R.id.layout_myinfo_set_school, "实验中学", true);
        edit(R.id.layout_myinfo_set_address, "北京", true);
        // A cancelled edit must leave the nick at the last confirmed value, as the next line
        // checks.
        edit(R.id.layout_myinfo_set_nick, "not this", false);
        assertEquals("小明", text(mScreen.getWindow().getDecorView(), R.id.layout_myinfo_set_nick_tv));

        click(mScreen, R.id.layout_myinfo_set_sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        // The option is found by the app's own female string, so the same string is expected in
        // the saved sex below.
        withText(sex.getWindow().getDecorView(), mScreen.getString(R.string.female)).performClick();
        click(mScreen, R.id.layout_myinfo_set_grade);
        GridView grades = (GridView) mScreen.findViewById(R.id.layout_myinfo_set_grade_box_gridview);
        // The grade text may not be in the grid yet, so the test waits until a view carrying it
        // exists.
        waitFor("the grade grid", () -> withText(grades, "初二") != null);
        View grade = withText(grades, "初二");
        // The text view sits inside an item view. Climbing to the grid's direct child gives the
        // view that performItemClick and getPositionForView work with.
        while (grade.getParent() != grades) {
            grade = (View) grade.getParent();
        }
        grades.performItemClick(grade, grades.getPositionForView(grade), 0);

        // avatar: album -> crop -> shown on the head
        click(mScreen, R.id.layout_myinfo_set_head);
        // Tapping the head opens a popup window, which is read from Robolectric's application
        // shadow.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View album = withText(menu, mScreen.getString(R.string.photo_album_text));
        // The album label's own view may have no click listener, so the loop climbs to the nearest
        // parent that has one.
        while (!album.hasOnClickListeners()) {
            album = (View) album.getParent();
        }
        album.performClick();
        // The album pick is expected with request code 1005 and answered with a 400x300 JPEG's
        // file URI. That must lead to the crop screen being started with request code 1006.
        IntentForResult pick = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(1005, pick.requestCode);
        shadowOf(mScreen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(400, 300))));
        IntentForResult crop = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(CropImageAction.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1006, crop.requestCode);
        ImageView head = (ImageView) mScreen.findViewById(R.id.layout_myinfo_set_head_iv);
        // Kept to tell when the head changes; the wait compares references, not contents.
        Object defaultHead = head.getDrawable();
        Activity cropScreen = start(crop.intent);
        click(cropScreen, R.id.save);
        returnResult(cropScreen, mScreen);
        waitFor("the new head", () -> head.getDrawable() != defaultHead);
        Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
        assertEquals("300x300", shown.getWidth() + "x" + shown.getHeight()); // the middle square of the 400x300 picture

        click(mScreen, R.id.title_right);
        // App.user.address turning "北京" marks that the save finished and App.user was updated.
        waitFor("the save", () -> "北京".equals(App.user.address));
        User saved = ((UserBangBangResponse) JsonTools.getObject(api("users/getId", "Id", me.id, "currentPage", "1"),
                UserBangBangResponse.class)).user;
        // The eight values in order: nick, sign, sex, age (stored as brith), QQ, school, grade and
        // address; both copies must match this order.
        String[] expected = { "小明", "好好学习", mScreen.getString(R.string.female), "13", "12345", "实验中学", "初二", "北京" };
        assertEquals(String.join("|", expected), String.join("|", saved.userName, saved.slogins, saved.sex, saved.brith,
                saved.qq, saved.schoolName, saved.gradeName, saved.address));
        assertEquals(String.join("|", expected), String.join("|", App.user.userName, App.user.slogins, App.user.sex,
                App.user.brith, App.user.qq, App.user.schoolName, App.user.gradeName, App.user.address));
        assertEquals(saved.imageUrl, App.user.imageUrl);
        // The avatar URL is fetched for real, and its first two bytes must be 0xff 0xd8. The &
        // 0xff turns a signed byte such as -1 into 255, so it can equal 0xff.
        byte[] served = new URL(App.user.imageUrl).openStream().readAllBytes();
        assertTrue(served.length > 0 && (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8); // a JPEG
    }
}
