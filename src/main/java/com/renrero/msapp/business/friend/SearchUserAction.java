/*
 * Searches users by login name and opens the user page of a tapped result. The search button hides
 * the keyboard and calls doSearch, which sends a GET to Config.SEARCH_USER_BY_NAME and, on
 * success, fills mUserData and the adapter. While mLoading is true, a second search, the back key
 * and the title's left button are all ignored. A RESULT_OK from a user page sets
 * mRelationStateChanged, and finish turns that into this activity's own RESULT_OK for the caller.
 */
package com.renrero.msapp.business.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.friend.adapter.SearchUserAdapter;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.data.response.UserListResponse;
import com.renrero.msapp.common.widget.CustomProgressDialog;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Start;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** 搜索用户 */
public class SearchUserAction extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TitleBar mTitleBar;
	private SearchUserAdapter mAdapter;
	private CustomProgressDialog mProgressDialog;
	/**
	 * This is the list last handed to the adapter; onItemClick reads the tapped user's id from it
	 * by position.
	 */
	private ArrayList<User> mUserData;
	/**
	 * True from the moment a search is sent until its success or failure callback runs.
	 */
	private boolean mLoading = false;
	/**
	 * Set when a user page opened with RequestCode.USER_BANGBANG reports RESULT_OK. finish() passes it on to the
	 * caller.
	 */
	private boolean mRelationStateChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_user);
		initView();
	}
	
	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.layout_search_user_title_bar);
		mTitleBar.setTitle(getString(R.string.search_user));
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The title's back button does nothing while a search is running.
				if (!mLoading) {
					finish();
				}
			}
		});
		mTitleBar.setRightVisibility(View.GONE);
		
		mProgressDialog = (CustomProgressDialog) findViewById(R.id.layout_search_user_progressbar);
		
		findViewById(R.id.layout_search_user_search_box_btn).setOnClickListener(this);
		
		mAdapter = new SearchUserAdapter(this);
		ListView listView = (ListView) findViewById(R.id.layout_search_user_search_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search_user_search_box_btn:
			hideIM();
			doSearch();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (!mLoading) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		// When nothing changed, no result is set, so the caller receives the default
		// RESULT_CANCELED.
		if (mRelationStateChanged) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}
	
	private void doSearch() {
		if (!mLoading) {
			// The text is trimmed, so input made only of spaces counts as empty and shows just the
			// hint toast.
			String loginName = ((EditText) findViewById(R.id.layout_search_user_search_box_et)).getText().toString().trim();
			if (TextUtils.isEmpty(loginName)) {
				MSToast.show(this, getString(R.string.search_user_hint));
				return;
			}
			mLoading = true;
			mProgressDialog.setVisibility(View.VISIBLE);
			mProgressDialog.setMessage(getString(R.string.searching));
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// A logged-in user is needed; FriendFragment opens this screen only when App.user is
			// set.
			params.put("Id", App.user.id);
			params.put("loingName", loginName);
			fh.get(Config.SEARCH_USER_BY_NAME, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Both callbacks first clear mLoading and hide the progress view, so a
					// finished or failed search unblocks the screen.
					mLoading = false;
					mProgressDialog.setVisibility(View.GONE);
					MSToast.show(SearchUserAction.this, getString(R.string.netword_error));
				}
	
				@Override
				public void onStart() {
					super.onStart();
				}
	
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					mLoading = false;
					mProgressDialog.setVisibility(View.GONE);
					// The body is parsed twice: first as BaseResponse just to read code, then,
					// only when code equals "00", as UserListResponse for the result list.
					BaseResponse res = (BaseResponse) JsonTools.getObject(t.toString(), BaseResponse.class);
					if (res == null || res.code == null) {
						MSToast.show(SearchUserAction.this, getString(R.string.search_failed));
						return;
					}
					if (res.code.equals("00")) {
						UserListResponse response = (UserListResponse) JsonTools.getObject(t.toString(), UserListResponse.class);
						// A missing or empty result leaves the previous list and mUserData in
						// place, and no message is shown.
						if (response != null && response.result != null && !response.result.isEmpty()) {
							mUserData = response.result;
							mAdapter.updateData(mUserData);
						}
					} else {
						MSToast.show(SearchUserAction.this, getString(R.string.search_failed));
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RequestCode.USER_BANGBANG is the user page started from onItemClick.
		if (requestCode == RequestCode.USER_BANGBANG && resultCode == Activity.RESULT_OK) {
			mRelationStateChanged = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The chosen user's id goes under ConstantValue.USER_ID, and the page is started with
		// RequestCode.USER_BANGBANG so that onActivityResult can pick up its outcome.
		bundle.putString(ConstantValue.USER_ID, mUserData.get(position).id);
		Start.start(this, UserBangBangAction.class, bundle, RequestCode.USER_BANGBANG);
	}
}
