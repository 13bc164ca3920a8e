/*
 * The "mine" tab: a pull-to-refresh list headed by MineHeadView with the logged-in user's info,
 * followed by that user's posts loaded page by page from Config.GET_USER_INFO. refresh swaps
 * between a login prompt and the list depending on App.user and restarts paging; MainAction calls
 * it after login and logout. A pull at the top reloads from scratch, and any other pull appends
 * the next page. A user-change listener rebinds the header, and a result from the detail screen
 * marks a post accepted without reloading.
 */
package com.renrero.msapp.business.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseFragment;
import com.renrero.msapp.base.interfaces.IUserChanged;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.bangbang.BangBangDetailAction;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.business.mine.adapter.MineBangBangAdapter;
import com.renrero.msapp.business.mine.adapter.MineHeadView;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.UserBangBangResponse;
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
 * 我的：个人信息头部和我发的帮帮
 * 
 */
public class MineFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener, View.OnClickListener
{
	// 用户信息变更监听的key
	private static final String USER_CHANGED_KEY = "MineFragment";

	/**
	 * The root view is kept across onCreateView calls, so the list and loaded data survive when
	 * the fragment's view is recreated.
	 */
	private View mView;
	// title bar
	private TitleBar mTitleBar;
	private PullToRefreshListView mPullList;
	// 头部
	private MineHeadView mHeadView;
	// 适配器
	private MineBangBangAdapter mAdapter;
	// 当前页
	private int mCurrentPage = 0;
	// 我的帮帮
	private ArrayList<BangBang> mBangBangData;

	// 用户信息变更，刷新头部数目
	private IUserChanged mUserChanged = new IUserChanged()
	{
		@Override
		public void userInfoChanged()
		{
			if (App.user != null && mHeadView != null)
			{
				mHeadView.bindData();
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// On later calls the kept view is detached from its old parent before being returned,
		// because a view that still has a parent cannot be added to the new container. initView
		// runs only for the first inflation.
		if (mView != null)
		{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
			{
				parent.removeView(mView);
			}
		}
		else
		{
			mView = inflater.inflate(R.layout.layout_mine, null);
			initView();
		}

		return mView;
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		mTitleBar = (TitleBar) mView.findViewById(R.id.layout_mine_title_bar);
		mTitleBar.setTitle(getString(R.string.main_wode));
		mTitleBar.setLeftVisibility(View.GONE);
		mTitleBar.setRightIcon(R.drawable.setting);
		mTitleBar.setRightClickListener(new TitleOnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 设置
				Start.start(getActivity(), SettingAction.class);
			}
		});

		mView.findViewById(R.id.layout_unlogin_image).setOnClickListener(this);
		mView.findViewById(R.id.layout_unlogin_tips).setOnClickListener(this);

		// The header is added before setAdapter. On older platform versions a ListView rejects
		// headers added after an adapter is set.
		mHeadView = new MineHeadView(getActivity());
		if (mAdapter == null)
		{
			mAdapter = new MineBangBangAdapter(getActivity());
		}

		mPullList = (PullToRefreshListView) mView.findViewById(R.id.layout_mine_refresh_list);
		mPullList.setOnRefreshListener(this);
		mPullList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullList.getRefreshableView().setSelector(R.drawable.transparent);
		mPullList.getRefreshableView().setDividerHeight(0);
		mPullList.getRefreshableView().addHeaderView(mHeadView);
		mPullList.getRefreshableView().setAdapter(mAdapter);
		mPullList.getRefreshableView().setOnItemClickListener(this);

		// The listener is registered under a fixed key; onDestroy removes it with the same key.
		App.addChangeListener(mUserChanged, USER_CHANGED_KEY);

		// The first load happens as part of building the view.
		refresh();
	}

	/**
	 * 登录或注销后刷新：登录显示头部和列表并重新加载，未登录显示登录提示
	 */
	public void refresh()
	{
		// Data is reset before branching, so a logout also clears the previous user's posts from
		// the list.
		resetData();
		if (App.user == null)
		{
			mView.findViewById(R.id.layout_unlogin).setVisibility(View.VISIBLE);
			mPullList.setVisibility(View.GONE);
		}
		else
		{
			mView.findViewById(R.id.layout_unlogin).setVisibility(View.GONE);
			mPullList.setVisibility(View.VISIBLE);
			mHeadView.bindData();
			// setRefreshing shows the spinner, and both loadData callbacks end it with
			// onRefreshComplete.
			mPullList.setRefreshing();
			loadData();
		}
	}

	@Override
	public void onRefresh()
	{
		// 顶部下拉重新加载，底部上拉加载下一页
		if (mPullList.getRefreshableView().getFirstVisiblePosition() == 0)
		{
			// A first visible position of 0 means the list is at its top, so paging restarts.
			// Otherwise the loaded items stay and the next page is requested.
			resetData();
		}

		loadData();
	}

	/**
	 * 获取我的帮帮
	 */
	private void loadData()
	{
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("Id", App.user.id);
		// Server pages start at 1: with mCurrentPage 0 the request asks for page 1, and after two
		// successful loads it asks for page 3.
		params.put("currentPage", String.valueOf(mCurrentPage + 1));
		http.get(Config.GET_USER_INFO, params, new AjaxCallBack<Object>()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);

				// The spinner is stopped before the isAdded check so it ends even when detached.
				// The toast needs an attached activity for getActivity and getString.
				mPullList.onRefreshComplete();
				if (isAdded())
				{
					MSToast.show(getActivity(), getString(R.string.netword_error));
				}
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				mPullList.onRefreshComplete();
				UserBangBangResponse response = (UserBangBangResponse) JsonTools.getObject(t.toString(),
						UserBangBangResponse.class);

				// A missing or empty result leaves mCurrentPage unchanged, so the next bottom pull
				// asks for the same page again.
				if (response != null && "00".equals(response.code) && response.help != null
						&& response.help.result != null && !response.help.result.isEmpty())
				{
					mCurrentPage++;
					if (mBangBangData == null)
					{
						mBangBangData = new ArrayList<BangBang>();
					}
					// New items are appended to the same list object the adapter already holds,
					// which is why resetData can later clear it in place.
					mBangBangData.addAll(response.help.result);
					mAdapter.updateData(mBangBangData);
				}
			}
		});
	}

	/**
	 * 重置数据
	 */
	private void resetData()
	{
		mCurrentPage = 0;
		// The list is cleared in place because the adapter holds this same object, and updateData
		// then notifies the list. This is skipped when the list is null or already empty.
		if (mBangBangData != null && !mBangBangData.isEmpty())
		{
			mBangBangData.clear();
			mAdapter.updateData(mBangBangData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 减去头部得到数据位置
		int index = position - mPullList.getRefreshableView().getHeaderViewsCount();
		// The index is range-checked, so taps on the header (negative index) or on rows past the
		// data are ignored.
		if (mBangBangData != null && index >= 0 && index < mBangBangData.size())
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable(ConstantValue.BANGBANG, mBangBangData.get(index));
			// The index is sent as POSITION so the detail screen can return it and
			// onActivityResult can update the right item.
			bundle.putInt(ConstantValue.POSITION, index);
			Start.start(getActivity(), BangBangDetailAction.class, bundle, RequestCode.BANGBANG_DETAIL_FROM_MINE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.layout_unlogin_image:
		case R.id.layout_unlogin_tips:
			Start.start(getActivity(), LoginAction.class);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 采纳返回
		if (requestCode == RequestCode.BANGBANG_DETAIL_FROM_MINE && resultCode == Activity.RESULT_OK && data != null)
		{
			// The -1 default fails the range check below when the extra is missing.
			int position = data.getIntExtra(ConstantValue.POSITION, -1);
			if (mBangBangData != null && position >= 0 && position < mBangBangData.size())
			{
				// Only the local item changes; the list is redrawn without asking the server
				// again.
				mBangBangData.get(position).status = "1";
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// This removes the listener added in initView, so App no longer calls into this fragment
		// after it is destroyed.
		App.removeChangeListener(USER_CHANGED_KEY);
		super.onDestroy();
	}
}
