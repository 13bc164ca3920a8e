/*
 * Has only the (Context, AttributeSet) constructor that layout inflation calls; it inflates its
 * box into itself and keeps the text view for setMessage.
 */
package com.renrero.msapp.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.msapp.R;

/**
 * 放在布局里的进度框：半透明框内一个转圈和一行文字，用 setVisibility 显示/隐藏
 */
public class CustomProgressDialog extends LinearLayout {

	private TextView mMessage;

	public CustomProgressDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// attachToRoot true makes the inflated views children of this LinearLayout, so
		// findViewById below finds the text inside.
		LayoutInflater.from(context).inflate(R.layout.item_progress_box, this, true);
		mMessage = (TextView) findViewById(R.id.item_progress_box_text);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
