/*
 * Shows the list returned by Config.GET_MT_ATTENT for the current user, in a pull-to-refresh list
 * that is page 0 of FriendFragment's pager. The view and adapter setup match the fans list: the
 * layout is inflated in onCreateView, and the adapter is attached and the first load started in
 * onActivityCreated. Each pull, and each reload requested by FriendFragment, goes through
 * loadData.
 */
package com.renrero.msapp.business.friend;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseFragment;
import com.renrero.msapp.business.friend.adapter.FriendAdapter;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.data.response.FriendResponse;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.util.JsonTools;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FriendsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener{

	private PullToRefreshListView mPullList;
	private FriendAdapter adapter;

	/**
	 * No code here changes this from 0, so every request sends currentPage as 1.
	 */
	private int mCurrentPage = 0;

	public static FriendsListFragment newInstance() {
		FriendsListFragment fragment = new FriendsListFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_friendslist, null);
		initView(view);
		return view;
	}
	
	private void initView(View v) {
		mPullList = (PullToRefreshListView)v.findViewById(R.id.layout_friendslist_list);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this point onCreateView has set mPullList and the activity exists, both of which
		// initData uses.
		initData();
	}
	
	private void initData() {
		adapter = new FriendAdapter(getActivity());
		mPullList.getRefreshableView().setAdapter(adapter);
		mPullList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullList.getRefreshableView().setSelector(R.drawable.transparent);
		mPullList.getRefreshableView().setDividerHeight(0);
		mPullList.setOnRefreshListener(this);
		loadData();
	}
	
	public void loadData() {
		// Nothing is requested until a user is logged in; FriendFragment calls loadData again
		// after login.
		if (App.user != null) {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", App.user.id);
			params.put("currentPage", String.valueOf(mCurrentPage + 1));
			fh.get(Config.GET_MT_ATTENT, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Calling onRefreshComplete first in both callbacks ends the pull animation
					// whatever the response contains.
					mPullList.onRefreshComplete();
					// The toast is shown only while the fragment is attached, since getString
					// needs its activity.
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
					Log.v("LTT", t.toString());
					FriendResponse friendResponse;
					try {
						friendResponse = (FriendResponse) JsonTools.getObject(t.toString(), FriendResponse.class);
						// A code of "00" puts the response list into the adapter, and any other
						// parsed code passes null. A null code throws inside the try, so the
						// adapter is not touched.
						if (friendResponse != null && friendResponse.getCode().equals("00")) {
							adapter.updateData(friendResponse.getList());
						} else {
							adapter.updateData(null);
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		loadData();
	}
}
