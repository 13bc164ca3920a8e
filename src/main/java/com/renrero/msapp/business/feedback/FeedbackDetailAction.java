/*
 * Shows one feedback entry passed in by the list screen, as a Serializable extra under
 * ConstantValue.FEEDBACK. onCreate sets the layout and calls initView, which wires the title bar,
 * reads the extra and either closes the screen or fills the title, content, author and time views
 * through bindData.
 */
package com.renrero.msapp.business.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.Feedback;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.Tools;

/**
 * 反馈详情
 *
 */
public class FeedbackDetailAction extends BaseActivity {

	/**
	 * 标题栏
	 */
	private TitleBar mTitleBar;
	
	/**
	 * 反馈
	 */
	private Feedback mFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.layout_feedback_detail);
		
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		mTitleBar = (TitleBar)findViewById(R.id.layout_feedback_detail_title_bar);
		mTitleBar.setTitle(getString(R.string.feedback_detail));
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setRightVisibility(View.GONE);
		
		// The key must match the one FeedbackFragment uses when it puts the clicked item into the
		// Bundle.
		mFeedback = (Feedback)getIntent().getExtras().getSerializable(ConstantValue.FEEDBACK);
		// Without a feedback object there is nothing to show, so the screen closes instead of
		// calling bindData.
		if (mFeedback == null) {
			finish();
		} else {
			bindData();
		}
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Each field follows the same rule: a non-empty value is shown, and an empty or null one
		// sets the view to "". The title alone is prefixed with the R.string.title label.
		if (!TextUtils.isEmpty(mFeedback.title)) {
			((TextView)findViewById(R.id.layout_feedback_detail_title)).setText(getString(R.string.title) + mFeedback.title);
		} else {
			((TextView)findViewById(R.id.layout_feedback_detail_title)).setText("");
		}
		if (!TextUtils.isEmpty(mFeedback.contents)) {
			((TextView)findViewById(R.id.layout_feedback_detail_content)).setText(mFeedback.contents);
		} else {
			((TextView)findViewById(R.id.layout_feedback_detail_content)).setText("");
		}
		if (!TextUtils.isEmpty(mFeedback.userName)) {
			((TextView)findViewById(R.id.layout_feedback_detail_author)).setText(mFeedback.userName);
		} else {
			((TextView)findViewById(R.id.layout_feedback_detail_author)).setText("");
		}
		// The raw createtime string is shown as Tools.getDataMin formats it.
		if (!TextUtils.isEmpty(mFeedback.createtime)) {
			((TextView)findViewById(R.id.layout_feedback_detail_time)).setText(Tools.getDataMin(mFeedback.createtime));
		} else {
			((TextView)findViewById(R.id.layout_feedback_detail_time)).setText("");
		}
	}
}
