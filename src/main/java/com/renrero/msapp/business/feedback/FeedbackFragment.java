/*
 * Lists feedback entries fetched page by page from Config.GET_FEEDBACK_LIST in a pull-to-refresh
 * list. mCurrentPage, mFeedbackData and mAdapter are shared across the class: loadData appends
 * each non-empty page to mFeedbackData and pushes it to the adapter, and resetData empties it. A
 * pull from the top resets and reloads from page 1. Tapping a row opens FeedbackDetailAction with
 * that entry. The title bar's edit icon opens PostFeedbackAction for a result, and a RESULT_OK
 * reply triggers the same reset and reload.
 */
package com.renrero.msapp.business.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseFragment;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.feedback.adapter.FeedbackAdapter;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.Feedback;
import com.renrero.msapp.common.data.response.FeedbackResponse;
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

/**
 * 意见反馈
 *
 */
public class FeedbackFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * 当前页
	 */
	private int mCurrentPage = 0;
	
	/**
	 * 列表数据
	 */
	private ArrayList<Feedback> mFeedbackData;
	
	/**
	 * 适配器
	 */
	private FeedbackAdapter mAdapter;
	
	/**
	 * 标题栏
	 */
	private TitleBar mTitleBar;
	
	/**
	 * 刷新列表
	 */
	private PullToRefreshListView mPullList;
	
	/**
	 * 主视图
	 */
	private View mView;
	
	/**
	 * The inflated view is kept in mView and reused when the fragment's view is created again, so
	 * initView and its first network load run only once per fragment instance.
	 */
	@SuppressLint("InflateParams") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (mView != null) {
		    // A view can have only one parent, so when the kept view is still attached, it is
		    // removed from that parent before it is returned.
		    ViewGroup parent = (ViewGroup)mView.getParent();
		    if (parent != null) {
		        parent.removeView(mView);
		    }
		    return mView;
		} else {
		    mView = inflater.inflate(R.layout.layout_feedback, null);
		    initView();
		    
		    return mView;
		} 
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		mTitleBar = (TitleBar)mView.findViewById(R.id.layout_feedback_title_bar);
		mTitleBar.setTitle(getString(R.string.main_jianyi));
		mTitleBar.setLeftVisibility(View.GONE);
		mTitleBar.setRightIcon(R.drawable.edit_icon);
		// RequestCode.POST_FEEDBACK must match the check in onActivityResult so a successful post reloads
		// the list.
		mTitleBar.setRightClickListener(new TitleOnClickListener() {
			@Override
			public void onClick(View v) {
				// 编辑反馈
				Start.start(getActivity(), PostFeedbackAction.class, RequestCode.POST_FEEDBACK);
			}
		});
		
		// The adapter is created once and kept, so rows already loaded survive a new view.
		if (mAdapter == null) {
			mAdapter = new FeedbackAdapter(getActivity());
		}
		mPullList = (PullToRefreshListView)mView.findViewById(R.id.layout_feedback_refresh_list);
		mPullList.setOnRefreshListener(this);
		mPullList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullList.getRefreshableView().setSelector(R.drawable.transparent);
		mPullList.getRefreshableView().setDividerHeight(0);
		mPullList.getRefreshableView().setAdapter(mAdapter);
		mPullList.getRefreshableView().setOnItemClickListener(this);
		
		// A reload happens only when no rows are held yet; otherwise the kept list is handed
		// straight to the adapter.
		if (mFeedbackData == null || mFeedbackData.isEmpty()) {
			mPullList.setRefreshing();
			loadData();
		} else {
			mAdapter.updateData(mFeedbackData);
		}
	}

	/**
	 * 刷新监听
	 */
	@Override
	public void onRefresh() {
		// The list is reset to page 1 when it is empty or scrolled to the top. In every case
		// loadData is then called, so a pull elsewhere fetches the page after the last one loaded.
		if (mPullList.getRefreshableView().getCount() == 0 || mPullList.getRefreshableView().getFirstVisiblePosition() == 0) {
			resetData();
		} else if (mPullList.getRefreshableView().getLastVisiblePosition() == mPullList.getRefreshableView().getCount() - 1) {
			// 底部加载
		}
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// mCurrentPage counts pages already loaded and the server's pages start at 1. For example,
		// after two pages it is 2 and this sends currentPage=3, while after resetData it sends 1.
		params.put("currentPage", String.valueOf(mCurrentPage + 1));
		fh.get(Config.GET_FEEDBACK_LIST, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mPullList.onRefreshComplete();
				
				// getString and getActivity need the fragment to be attached, so the toast is
				// skipped once it has been removed.
				if (isAdded()) {
					MSToast.show(getActivity(), getString(R.string.netword_error));
				}
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mPullList.onRefreshComplete();

				FeedbackResponse response = (FeedbackResponse)JsonTools.getObject(t.toString(), FeedbackResponse.class);
				// The page counter moves on only when rows arrive, so an empty or unparsable reply
				// leaves it unchanged and the next pull asks for the same page again.
				if (response != null && response.result != null && !response.result.isEmpty()) {
					mCurrentPage = mCurrentPage + 1;
					if (mFeedbackData == null) {
						mFeedbackData = new ArrayList<Feedback>();
					}
					// New rows are appended after the existing ones, so the adapter always
					// receives the full list built so far.
					mFeedbackData.addAll(response.result);
					mAdapter.updateData(mFeedbackData);
				}
			}
		});
	}

	/**
	 * item 监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions outside the held list are ignored; the row's index is used directly as the
		// index into mFeedbackData.
		if (position >= 0 && position < mFeedbackData.size()) {
			Bundle b = new Bundle();
			b.putSerializable(ConstantValue.FEEDBACK, mFeedbackData.get(position));
			Start.start(getActivity(), FeedbackDetailAction.class, b);
		}
	}
	
	/**
	 * 刷新数据
	 */
	private void resetData() {
		// Setting the counter to 0 makes the next loadData request page 1. The adapter is given
		// the emptied list so the old rows disappear before the new page arrives.
		mCurrentPage = 0;
		if (mFeedbackData != null && !mFeedbackData.isEmpty()) {
			mFeedbackData.clear();
			mAdapter.updateData(mFeedbackData);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a post that PostFeedbackAction reports as successful reloads the list; a cancelled
		// or failed one leaves it as it is.
		if (requestCode == RequestCode.POST_FEEDBACK && resultCode == Activity.RESULT_OK) {
			// 反馈后刷新数据
			resetData();
			mPullList.setRefreshing();
			loadData();
		}
	}
}
