/*
 * Shows a paged pull-to-refresh list of BangBang items. They come from Config.GET_BANGBANG_LIST,
 * or from Config.GET_BANGBANG_LIST_BY_GRADE once both a grade and a subject are chosen in the
 * picker that opens when the title is tapped. Each fetch takes a sequence number from
 * mRequestCount, and a successful reply is applied only if it is still the latest, so results for
 * an old filter or page cannot land in a reset list. Results of activities started from here
 * update the list: a new post reloads from page 1, while a returned position raises that row's
 * comment count or marks it adopted in place.
 */
package com.renrero.msapp.business.bangbang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseFragment;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.bangbang.adapter.BangBangAdapter;
import com.renrero.msapp.business.bangbang.adapter.GradeSubjectItem;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.response.BangBangResponse;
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
 * 帮帮列表
 * 
 */
public class BangBangFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener
{
	/**
	 * Kept across onCreateView calls, so the inflated layout, the adapter and the loaded data
	 * survive when the fragment's view is recreated.
	 */
	private View mView;
	// title bar
	private TitleBar mTitleBar;
	// 年级科目
	private GradeSubjectItem mGradeSubjectItem;

	private PullToRefreshListView mPullList;
	// 适配器
	private BangBangAdapter mAdapter;
	// 当前页
	private int mCurrentPage = 0;
	// 帮帮列表
	private ArrayList<BangBang> mBangBangData;
	// 当前选择的年级
	private String mCurrentGrade;
	// 当前选择的科目
	private String mCurrentSubject;
	// 最近一次请求的序号, 较早请求的回复不再使用
	private int mRequestCount = 0;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A reused view must first leave its old parent.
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
			// Inflated with no parent, so the view can be attached to whichever container the next
			// onCreateView supplies.
			mView = inflater.inflate(R.layout.layout_bangbang, null);
			initView();
		}

		return mView;
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		mGradeSubjectItem = (GradeSubjectItem) mView.findViewById(R.id.layout_bangbang_gradesubject);
		// Both pickers start from the all-grades and all-subjects arrays.
		mGradeSubjectItem.bindData(R.array.grade_all, R.array.subject_all, null);
		mGradeSubjectItem.setSelectCallback(new GradeSubjectItem.OnSelectCallback()
		{
			@Override
			public void onSelected(String grade, String subject)
			{
				// Choosing a filter hides the picker and restarts paging from page 1 with the new
				// grade and subject.
				mCurrentGrade = grade;
				mCurrentSubject = subject;
				mGradeSubjectItem.setVisibility(View.GONE);
				resetData();
				mPullList.setRefreshing();
				loadData();
			}
		});

		mTitleBar = (TitleBar) mView.findViewById(R.id.layout_bangbang_title_bar);
		mTitleBar.setTitle(getString(R.string.main_bangbang));
		mTitleBar.setTitleRightImg(R.drawable.blue_down_arrow);
		mTitleBar.setTitleBackground(R.drawable.arrow_selector);
		mTitleBar.setLeftVisibility(View.GONE);
		mTitleBar.setRightIcon(R.drawable.blue_plus);
		mTitleBar.setRightClickListener(new TitleOnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null App.user means nobody is logged in, so posting goes through login first;
				// posting uses RequestCode.POST_BANGBANG, handled in onActivityResult.
				if (App.user == null)
				{
					MSToast.show(getActivity(), getString(R.string.login_tip));
					Start.start(getActivity(), LoginAction.class);
				}
				else
				{
					Start.start(getActivity(), PostBangBangAction.class, RequestCode.POST_BANGBANG);
				}
			}
		});
		mTitleBar.setTitleClickListener(new TitleOnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping the title toggles the grade and subject picker.
				if (mGradeSubjectItem.isShown())
				{
					mGradeSubjectItem.setVisibility(View.GONE);
				}
				else
				{
					mGradeSubjectItem.setVisibility(View.VISIBLE);
				}
			}
		});

		if (mAdapter == null)
		{
			mAdapter = new BangBangAdapter(getActivity());
		}

		mPullList = (PullToRefreshListView) mView.findViewById(R.id.layout_bangbang_refresh_list);
		mPullList.setOnRefreshListener(this);
		mPullList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullList.getRefreshableView().setSelector(R.drawable.transparent);
		mPullList.getRefreshableView().setDividerHeight(0);
		mPullList.getRefreshableView().setAdapter(mAdapter);

		// 加载数据
		if (mBangBangData == null || mBangBangData.isEmpty())
		{
			// Only an empty list triggers a fetch; otherwise the existing data is bound to the
			// adapter again.
			mPullList.setRefreshing();
			loadData();
		}
		else
		{
			mAdapter.updateData(mBangBangData);
		}
	}

	@Override
	public void onRefresh()
	{

		// A pull on an empty list or from the top clears the data and restarts at page 1; any
		// other pull fetches the next page and appends it.
		if (mPullList.getRefreshableView().getCount() == 0
				|| mPullList.getRefreshableView().getFirstVisiblePosition() == 0)
		{
			resetData();
		}
		else if (mPullList.getRefreshableView().getLastVisiblePosition() == mPullList.getRefreshableView().getCount() - 1)
		{

		}

		loadData();
	}

	/**
	 * 获取数据
	 */
	private void loadData()
	{
		FinalHttp http = new FinalHttp();

		// The filtered URL is used only when both values are set: with a grade chosen but an empty
		// subject, everything is still listed.
		String url = Config.GET_BANGBANG_LIST;
		AjaxParams params = new AjaxParams();
		params.put("isopen", "0");
		// mCurrentPage counts pages already loaded, so the server gets 1-based pages: after two
		// successful loads this sends 3.
		params.put("currentPage", String.valueOf(mCurrentPage + 1));
		if (!TextUtils.isEmpty(mCurrentGrade) && !TextUtils.isEmpty(mCurrentSubject))
		{
			params.put("gradeName", mCurrentGrade);
			params.put("subjectName", mCurrentSubject);
			url = Config.GET_BANGBANG_LIST_BY_GRADE;
		}

		// Example: a pull starts request 1, then a new filter starts request 2 and clears the
		// list; when reply 1 arrives, 1 != 2 and it is discarded, so only filtered items appear.
		final int request = ++mRequestCount;
		http.get(url, params, new AjaxCallBack<Object>()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);

				mPullList.onRefreshComplete();
				// The toast needs an attached activity and string resources, so it is skipped once
				// the fragment is detached.
				if (isAdded())
				{
					MSToast.show(getActivity(), getString(R.string.netword_error));
				}
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				// A reply to a request made before a reset or a new filter is dropped.
				if (request != mRequestCount)
				{
					return;
				}
				mPullList.onRefreshComplete();
				BangBangResponse response = (BangBangResponse) JsonTools.getObject(t.toString(),
						BangBangResponse.class);

				// An empty or unparsable reply leaves the page counter unchanged, so the next pull
				// retries the same page.
				if (response != null && response.result != null && !response.result.isEmpty())
				{
					mCurrentPage++;
					if (mBangBangData == null)
					{
						mBangBangData = new ArrayList<BangBang>();
					}
					mBangBangData.addAll(response.result);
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
		// The page counter always resets, but the adapter is only notified when there was data to
		// clear.
		mCurrentPage = 0;
		if (mBangBangData != null && !mBangBangData.isEmpty())
		{
			mBangBangData.clear();
			mAdapter.updateData(mBangBangData);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 发表成功刷新数据
		if (requestCode == RequestCode.POST_BANGBANG && resultCode == Activity.RESULT_OK)
		{
			// A new post shows up by reloading the list from page 1.
			resetData();
			mPullList.setRefreshing();
			loadData();
		}
		// 评论返回
		if (requestCode == RequestCode.POST_ANSWER && resultCode == Activity.RESULT_OK && data != null)
		{
			int position = data.getIntExtra(ConstantValue.POSITION, -1);
			// The position comes from the result intent, so -1 or a position past the current
			// list, for instance after a reload shortened it, is ignored.
			if (mBangBangData != null && position >= 0 && position < mBangBangData.size())
			{
				mBangBangData.get(position).plnum++;
				mAdapter.notifyDataSetChanged();
			}
		}
		// 采纳返回
		if (requestCode == RequestCode.BANGBANG_DETAIL && resultCode == Activity.RESULT_OK && data != null)
		{
			int position = data.getIntExtra(ConstantValue.POSITION, -1);
			if (mBangBangData != null && position >= 0 && position < mBangBangData.size())
			{
				// Sets status "1", the value BangBangDetailAction writes after a successful
				// adoption, and redraws the list without fetching it again.
				mBangBangData.get(position).status = "1";
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
