/*
 * Base for the app's screens: a support FragmentActivity, so support fragments can be added, plus
 * hideIM, which closes the soft keyboard belonging to whichever view has focus.
 */
package com.renrero.msapp.base.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 所有界面的基类（support 的 FragmentActivity，可承载 support Fragment）
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 隐藏当前焦点所在的软键盘
     */
    public void hideIM() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View focus = getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
