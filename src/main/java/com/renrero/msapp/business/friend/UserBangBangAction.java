/*
 * Shows one user's profile header above a paged, pull-to-refresh list of that user's posts, both
 * filled by the same GET_USER_INFO request. onCreate requires a USER_ID extra; initView then wires
 * the header, adapter and list and fires the first loadData. Each successful response binds the
 * user once, appends that page's items to mBangBangData and advances mCurrentPage, and a pull from
 * the top resets paging before loading again. While a follow request from the header is running,
 * mLoading blocks leaving the screen, and a successful follow change makes finish report
 * RESULT_OK.
 */
package com.renrero.msapp.business.friend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.bangbang.BangBangDetailAction;
import com.renrero.msapp.business.bangbang.adapter.CommentAdapter;
import com.renrero.msapp.business.friend.adapter.UserHeadView;
import com.renrero.msapp.business.mine.adapter.MineBangBangAdapter;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.bean.UserBangBangResponse;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.widget.CustomProgressDialog;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Start;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserBangBangAction extends BaseActivity implements PullToRefreshBase.OnRefreshListener{
	private TitleBar mTitleBar;
	private PullToRefreshListView mPullList;
	private UserHeadView mHeadView;
	private MineBangBangAdapter mAdapter;
	private User mUser;
	/**
	 * Number of pages loaded so far; loadData asks for page mCurrentPage + 1, so the first request
	 * sends currentPage=1.
	 */
	private int mCurrentPage = 0;
	/**
	 * Items from all loaded pages in order, created on the first successful response and null
	 * until then.
	 */
	private ArrayList<BangBang> mBangBangData;
	/**
	 * True only while a follow or unfollow request from the header is in flight, set through the
	 * header callback.
	 */
	private boolean mLoading = false;
	private String mUserId;
	/**
	 * Set once any follow change succeeds; finish turns it into RESULT_OK for the calling screen.
	 */
	private boolean mRelationStateChanged = false;
	
	private CustomProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_bangbang);
		
		// With no user id there is nothing to request, so the activity closes before any view is
		// built.
		mUserId = getIntent().getStringExtra(ConstantValue.USER_ID);
		if (mUserId == null) {
			finish();
		} else {
			initView();	
		}
	}

	private void initView() {
		mTitleBar = (TitleBar)findViewById(R.id.layout_user_bangbang_title_bar);
		mTitleBar.setTitle(getString(R.string.user_detail));
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving is ignored while a relation request runs, the same rule onBackPressed
				// keeps.
				if (!mLoading) {
					finish();
				}
			}
		});
		mTitleBar.setRightVisibility(View.GONE);
		
		mProgressDialog = (CustomProgressDialog)findViewById(R.id.layout_user_bangbang_progressbar);
		
		
		mHeadView = new UserHeadView(this);
		// The header reports follow requests here: onStart shows the progress view and sets
		// mLoading, and onComplete hides it and records a success.
		mHeadView.setCallback(new CommentAdapter.Callback() {
			
			@Override
			public void onStart() {
				mLoading = true;
				mProgressDialog.setVisibility(View.VISIBLE);
				mProgressDialog.setMessage(getString(R.string.attent_message));
			}
			
			@Override
			public void onComplete(boolean succeed) {
				mLoading = false;
				mProgressDialog.setVisibility(View.GONE);
				if (succeed) {
					mRelationStateChanged = true;
				}
			}
		});
		
		if (mAdapter == null) {
			mAdapter = new MineBangBangAdapter(this);
		}
		
		mAdapter.setShowUnread(false);
		mPullList = (PullToRefreshListView)findViewById(R.id.layout_user_bangbang_refresh_list);
		mPullList.setOnRefreshListener(this);
		mPullList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullList.getRefreshableView().setSelector(R.drawable.transparent);
		mPullList.getRefreshableView().setDividerHeight(0);
		// The header occupies list position 0, so every item row is shifted down by one.
		mPullList.getRefreshableView().addHeaderView(mHeadView);
		mPullList.getRefreshableView().setAdapter(mAdapter);
		mPullList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so list position p maps to data index p - 1; tapping
				// position 3 opens item 2 and sends 2 as POSITION, which onActivityResult uses to
				// find it again.
				if (position > 0 && position <= mBangBangData.size()) {
					BangBang data = (BangBang)mAdapter.getItem(position - 1);
					Bundle bundle = new Bundle();
					bundle.putSerializable(ConstantValue.BANGBANG, data);
					bundle.putInt(ConstantValue.POSITION, position - 1);
					// RequestCode.BANGBANG_DETAIL is matched again in onActivityResult.
					Start.start(UserBangBangAction.this, BangBangDetailAction.class, bundle, RequestCode.BANGBANG_DETAIL);
				}
			}
		});
		
		// The first load shows progress with the loading message, and loadData hides it on success
		// or failure.
		mProgressDialog.setVisibility(View.VISIBLE);
		mProgressDialog.setMessage(getString(R.string.loading));
		loadData();
	}

	@Override
	public void onRefresh() {
		// At the top of the list a refresh reloads from page one, so resetData clears paging and
		// items before loadData; otherwise loadData fetches the next page and appends it.
		if (mPullList.getRefreshableView().getCount() == 0 
				 || mPullList.getRefreshableView().getFirstVisiblePosition() == 0) {
					resetData();
			} else if (mPullList.getRefreshableView().getLastVisiblePosition() == mPullList.getRefreshableView().getCount() - 1) {
			}
		
		loadData();
	}
	
	/**
	 * Rewinds paging to zero; the adapter is only told when there were items to clear.
	 */
	private void resetData() {
		mCurrentPage = 0;
		
		if (mBangBangData != null && !mBangBangData.isEmpty()) {
			mBangBangData.clear();
			mAdapter.updateData(mBangBangData);
		}
	}
	
	/**
	 * Requests page mCurrentPage + 1 for mUserId; success and failure both end the pull-to-refresh
	 * spinner and hide the progress view.
	 */
	private void loadData() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("Id", mUserId);
		params.put("currentPage", String.valueOf(mCurrentPage + 1));
		finalHttp.get(Config.GET_USER_INFO, params, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				mPullList.onRefreshComplete();
				mProgressDialog.setVisibility(View.GONE);
				MSToast.show(UserBangBangAction.this, getString(R.string.netword_error));
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				mProgressDialog.setVisibility(View.GONE);
				mPullList.onRefreshComplete();
				
				// The body is parsed twice: first as BaseResponse to read code, then as
				// UserBangBangResponse only when code is "00". A failed parse or a missing code
				// shows the network error toast; any other code is dropped without a message.
				BaseResponse res = (BaseResponse) JsonTools.getObject(t.toString(), BaseResponse.class);
				if (res == null || res.code == null) {
					MSToast.show(UserBangBangAction.this, getString(R.string.netword_error));
				} else {
					if (res.code.equals("00")) {
						UserBangBangResponse response = (UserBangBangResponse) JsonTools.getObject(t.toString(), UserBangBangResponse.class);
						if (response != null && response.user != null && response.help != null) {
							// The page counter advances only when both user and help are present,
							// so an incomplete response makes the next request ask for the same
							// page.
							mCurrentPage ++;
							// The header is bound from the first successful response only; later
							// pages keep that first user object.
							if (mUser == null) {
								mUser = response.user;
								mHeadView.bindData(mUser);
							}
							if (mBangBangData == null) {
								mBangBangData = new ArrayList<BangBang>();
							}
							
							// An empty page leaves the list and adapter untouched, though
							// mCurrentPage has already advanced.
							if (response.help.result != null && !response.help.result.isEmpty()) {
								UserBangBangAction.this.mBangBangData.addAll(response.help.result);
								UserBangBangAction.this.mAdapter.updateData(mBangBangData);
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		if (!mLoading) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		// RESULT_OK is set only after a successful follow change; otherwise the default result
		// stays.
		if (mRelationStateChanged) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen must send back the POSITION it was given; -1 or an index outside the
		// current list, for example after a reset, is ignored, and a match sets that item's status
		// to "1" and redraws.
		if (requestCode == RequestCode.BANGBANG_DETAIL && resultCode == RESULT_OK && data != null) {
			int position = data.getIntExtra(ConstantValue.POSITION, -1);
			if (mBangBangData != null && position >= 0 && position < mBangBangData.size()) {
				mBangBangData.get(position).status = "1";
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
