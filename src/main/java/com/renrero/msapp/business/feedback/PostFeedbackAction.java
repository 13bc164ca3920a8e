/*
 * Lets a signed-in user write and send a feedback title and content. The title bar's right button
 * calls post, which checks the login and both fields before sending them with App.user's id and
 * userName to Config.POST_FEEDBACK. A reply whose result is "ok" sets RESULT_OK and closes the
 * screen, so the FeedbackFragment that started it reloads its list.
 */
package com.renrero.msapp.business.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.data.response.PostResponse;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Start;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 编辑反馈
 *
 */
public class PostFeedbackAction extends BaseActivity {

	/**
	 * 标题栏
	 */
	private TitleBar mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.layout_post_feedback);
		
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		mTitleBar = (TitleBar)findViewById(R.id.layout_post_feedback_title_bar);
		mTitleBar.setTitle(getString(R.string.edit_feedback));
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setRightText(getString(R.string.post));
		mTitleBar.setRightClickListener(new TitleOnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}
	
	/**
	 * 发布
	 */
	private void post() {
		// With no signed-in user nothing is sent. The login screen is opened instead, and the user
		// has to press post again after signing in.
		if (App.user == null) {
			MSToast.show(PostFeedbackAction.this, getString(R.string.login_tip));
			Start.start(this, LoginAction.class);
		} else {
			// Both inputs are trimmed, so text made only of spaces counts as empty.
			String title = ((EditText)findViewById(R.id.layout_post_feedback_title)).getText().toString().trim();
			String content = ((EditText)findViewById(R.id.layout_post_feedback_content)).getText().toString().trim();
			
			// The title is checked before the content, so only the first empty field is reported
			// per press.
			if (TextUtils.isEmpty(title)) {
				MSToast.show(PostFeedbackAction.this, getString(R.string.title_hint));
			} else if (TextUtils.isEmpty(content)) {
				MSToast.show(PostFeedbackAction.this, getString(R.string.content_hint));
			} else {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("title", title);
				params.put("Contents", content);
				params.put("userId", App.user.id);
				params.put("userName", App.user.userName);
				// The fields travel as parameters of a GET request; each press that passes
				// validation sends a new request.
				fh.get(Config.POST_FEEDBACK, params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						MSToast.show(PostFeedbackAction.this, getString(R.string.netword_error));
					}
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						PostResponse response = (PostResponse)JsonTools.getObject(t.toString(), PostResponse.class);
						// Success means a parsed reply whose result equals "ok" exactly. Any other
						// value, or a reply that can't be parsed, shows the failure toast and
						// keeps the screen open with its text.
						if (response != null && response.result != null && response.result.equals("ok")) {
							MSToast.show(PostFeedbackAction.this, getString(R.string.post_succeed));
							
							// The result must be set before finish so the calling fragment sees
							// RESULT_OK in onActivityResult.
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							MSToast.show(PostFeedbackAction.this, getString(R.string.post_failed));
						}
					}
				});
			}
		}
	}
}
