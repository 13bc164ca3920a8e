/*
 * Dialog without a title that shows itself from its constructor; callers then set the message and
 * add buttons, which are appended in call order to the button row and never close the dialog on
 * their own.
 */
package com.renrero.msapp.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.msapp.R;

/**
 * 自定义提示框，创建即显示；按钮按添加顺序排在底部，点击后由调用者 dismiss
 */
public class CustomAlertDialog extends Dialog {

	private TextView mMessage;
	private LinearLayout mButtonLayout;

	public CustomAlertDialog(Context context) {
		super(context);
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_custom_dailog);
		mMessage = (TextView) findViewById(R.id.message);
		mButtonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		// Showing here means setMessage and the buttons change a dialog already on screen.
		show();
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		// Width 0 with weight 1 gives every button an equal share of the row, however many are
		// added.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		mButtonLayout.addView(button, lp);
	}
}
