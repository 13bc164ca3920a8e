/*
 * Builds one list row per Feedback item: newView inflates the item_feedback layout, and bindView
 * writes the item's title, contents and formatted creation time into it.
 */
package com.renrero.msapp.business.feedback.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.adapter.ArrayAdapter;
import com.renrero.msapp.common.data.bean.Feedback;
import com.renrero.msapp.util.Tools;

/**
 * 意见反馈列表的适配器
 */
@SuppressLint("InflateParams")
public class FeedbackAdapter extends ArrayAdapter<Feedback> {
	public FeedbackAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, Feedback data, ViewGroup parent,
			int type) {
		// The layout is inflated with no parent, so its root's layout_ attributes are not applied;
		// the SuppressLint on the class silences the lint warning about this.
		return LayoutInflater.from(context).inflate(R.layout.item_feedback,
				null);
	}

	@Override
	public void bindView(View view, int position, Feedback data) {
		// If the data or the view is null, the row is left untouched.
		if (data != null && view != null) {
			// Each empty field is set to "" rather than skipped, so a reused row never keeps text
			// from an earlier item.
			if (!TextUtils.isEmpty(data.title)) {
				((TextView) view.findViewById(R.id.item_feedback_title))
						.setText(data.title);
			} else {
				((TextView) view.findViewById(R.id.item_feedback_title))
						.setText("");
			}
			if (!TextUtils.isEmpty(data.contents)) {
				((TextView) view.findViewById(R.id.item_feedback_content))
						.setText(data.contents);
			} else {
				((TextView) view.findViewById(R.id.item_feedback_content))
						.setText("");
			}
			// The time shown is what Tools.getDataMin returns for createtime, not the raw string.
			if (!TextUtils.isEmpty(data.createtime)) {
				((TextView) view.findViewById(R.id.item_feedback_time))
						.setText(Tools.getDataMin(data.createtime));
			} else {
				((TextView) view.findViewById(R.id.item_feedback_time))
						.setText("");
			}
		}
	}
}
