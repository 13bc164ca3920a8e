/*
 * Shows one BangBang in a header view above a pull-to-refresh list of its comments, which are
 * loaded page by page from Config.GET_COMMENT_LIST. The header's follow callback and the adapter's
 * adopt callback both raise mLoading and show the progress dialog, and leaving the screen is
 * blocked until they complete. A successful adoption, a returned comment post, or a pull from the
 * top clears the list and reloads from page one. A login broadcast makes the header reconfigure
 * its relationship state and redraws the comments, and finish returns the position with RESULT_OK
 * only after a successful adoption.
 */
package com.renrero.msapp.business.bangbang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.bangbang.adapter.BangBangHeadView;
import com.renrero.msapp.business.bangbang.adapter.CommentAdapter;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.Comment;
import com.renrero.msapp.common.data.response.CommentResponse;
import com.renrero.msapp.common.widget.CustomProgressDialog;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.JsonTools;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 帮帮详细
 * 
 */
public class BangBangDetailAction extends BaseActivity implements PullToRefreshBase.OnRefreshListener
{
	// title bar
	private TitleBar mTitleBar;
	// 进度条
	private CustomProgressDialog mProgressDialog;
	/**
	 * Its list shows mHeadView as a header row above the comment rows.
	 */
	private PullToRefreshListView mPullList;
	// 头布局
	private BangBangHeadView mHeadView;
	// 适配器
	private CommentAdapter mAdapter;
	// 当前页
	private int mCurrentPage = 0;
	// 评论数据
	private ArrayList<Comment> mCommentData;
	// 请求网络时是否正在加载
	private boolean mLoading = false;
	// 是否采纳
	private boolean mAdopt = false;
	// 帮帮数据
	private BangBang mBangBang;
	// 当前位置
	private int mPosition = -1;
	// 登录成功后刷新关注状态
	private RefreshReceive mRefreshReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bangbang_detail);

		mBangBang = (BangBang) getIntent().getSerializableExtra(ConstantValue.BANGBANG);
		// Defaults to -1 when the caller passed no position, and is handed back unchanged in
		// finish.
		mPosition = getIntent().getIntExtra(ConstantValue.POSITION, -1);
		// Without a BangBang nothing can be shown, so the screen closes before initView runs;
		// mRefreshReceive then stays null, which onDestroy checks.
		if (mBangBang == null)
		{
			finish();
		}
		else
		{
			initView();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		// Registered here and unregistered in onDestroy.
		mRefreshReceive = new RefreshReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.msjy.action_login_ok");
		registerReceiver(mRefreshReceive, filter);

		mTitleBar = (TitleBar) findViewById(R.id.layout_bangbang_detail_title_bar);
		mTitleBar.setTitle(getString(R.string.bangbang_detail));
		mTitleBar.setLeftClickListener(new TitleOnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the follow and adopt callbacks raise mLoading, not comment loading, so
				// leaving is blocked just while one of those requests runs.
				if (mLoading == false)
				{
					finish();
				}
			}
		});
		mTitleBar.setRightVisibility(View.GONE);

		mProgressDialog = (CustomProgressDialog) findViewById(R.id.layout_bangbang_detail_progressbar);
		// 初始化头布局，关注异步回调
		mHeadView = new BangBangHeadView(this);
		// When a follow finishes, the callback only clears mLoading and hides the dialog, whatever
		// the outcome.
		mHeadView.setCallback(new CommentAdapter.Callback()
		{

			@Override
			public void onStart()
			{
				mLoading = true;
				mProgressDialog.setVisibility(View.VISIBLE);
				mProgressDialog.setMessage(getString(R.string.attenting));
			}

			@Override
			public void onComplete(boolean succeed)
			{
				mLoading = false;
				mProgressDialog.setVisibility(View.GONE);
			}
		});
		mHeadView.bindData(mBangBang);

		if (mAdapter == null)
		{
			mAdapter = new CommentAdapter(this);
		}
		mAdapter.setBangBang(mBangBang);
		mAdapter.setCallback(new CommentAdapter.Callback()
		{
			@Override
			public void onStart()
			{
				mLoading = true;
				mProgressDialog.setVisibility(View.VISIBLE);
				mProgressDialog.setMessage(getString(R.string.adopting));
			}

			@Override
			public void onComplete(boolean succeed)
			{
				mLoading = false;
				mProgressDialog.setVisibility(View.GONE);
				if (succeed)
				{
					// mAdopt is never reset to false, so from here on finish reports this position
					// with RESULT_OK.
					mAdopt = true;
					// Sets status to "1", which is the value the list fragment writes on its own
					// copy, then pushes the item to both the header and the adapter so they render
					// the new state.
					mBangBang.status = "1";
					mHeadView.updateView(mBangBang);
					mAdapter.setBangBang(mBangBang);
					// 用户信息更新
					App.user.twnumed++;
					App.onUserChangeds();
					// 评论数据
					mCurrentPage = 0;
					// After an adoption the comments are cleared and page 1 is fetched again;
					// resetData itself also sets mCurrentPage to 0.
					resetData();
					mPullList.setRefreshing();
					loadComment();

					MSToast.show(BangBangDetailAction.this, getString(R.string.adopt_succeed));
				}
				else
				{
					MSToast.show(BangBangDetailAction.this, getString(R.string.adopt_failed));
				}
			}
		});

		mPullList = (PullToRefreshListView) findViewById(R.id.layout_bangbang_detail_refresh_list);
		mPullList.setOnRefreshListener(this);
		mPullList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullList.getRefreshableView().setSelector(R.drawable.transparent);
		mPullList.getRefreshableView().setDividerHeight(0);
		mPullList.getRefreshableView().addHeaderView(mHeadView);
		mPullList.getRefreshableView().setAdapter(mAdapter);

		// 加载数据
		if (mCommentData == null || mCommentData.isEmpty())
		{
			mPullList.setRefreshing();
			loadComment();
		}
		else
		{
			mAdapter.updateData(mCommentData);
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

		loadComment();
	}

	/**
	 * 重置数据
	 */
	private void resetData()
	{
		// The page counter always goes back to 0, but the adapter is only told when there was data
		// to clear.
		mCurrentPage = 0;
		if (mCommentData != null && !mCommentData.isEmpty())
		{
			mCommentData.clear();
			mAdapter.updateData(mCommentData);
		}
	}

	/**
	 * 获取评论
	 */
	private void loadComment()
	{
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("helpId", String.valueOf(mBangBang.id));
		// mCurrentPage counts pages already loaded, so the server gets 1-based pages: after two
		// successful loads this requests page 3.
		params.put("currentPage", String.valueOf(mCurrentPage + 1));
		http.get(Config.GET_COMMENT_LIST, params, new AjaxCallBack<Object>()
		{

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);

				mPullList.onRefreshComplete();
				MSToast.show(BangBangDetailAction.this, getString(R.string.netword_error));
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
				mPullList.onRefreshComplete();
				CommentResponse response = (CommentResponse) JsonTools.getObject(t.toString(),
						CommentResponse.class);

				// An empty or unparsable reply leaves mCurrentPage unchanged, so the next pull
				// asks for the same page again.
				if (response != null && response.result != null && !response.result.isEmpty())
				{
					mCurrentPage++;
					if (mCommentData == null)
					{
						mCommentData = new ArrayList<Comment>();
					}
					mCommentData.addAll(response.result);
					mAdapter.updateData(mCommentData);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while a follow or adopt request is in progress.
		if (mLoading == false)
		{
			super.onBackPressed();
		}
	}

	@Override
	public void finish()
	{
		// 返回当前帮帮状态
		if (mAdopt)
		{
			// The list fragment reads ConstantValue.POSITION under RequestCode.BANGBANG_DETAIL to
			// mark that row adopted; without an adoption no result is set.
			Intent i = new Intent();
			i.putExtra(ConstantValue.POSITION, mPosition);
			setResult(RESULT_OK, i);
		}
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 评论
		if (requestCode == RequestCode.POST_ANSWER && resultCode == RESULT_OK)
		{
			// A posted comment raises the count in the header at once, then the list reloads from
			// page 1 to include it.
			mBangBang.plnum++;
			mHeadView.updateCommentCount(mBangBang);
			// 评论数据
			resetData();
			mPullList.setRefreshing();
			loadComment();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Null when onCreate closed the screen before initView.
		if (mRefreshReceive != null)
		{
			unregisterReceiver(mRefreshReceive);
		}
		super.onDestroy();
	}

	private class RefreshReceive extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// After a login the header reconfigures its relationship state, and the comments
			// already loaded are redrawn without being fetched again.
			mHeadView.configRelationShip();
			if (mCommentData != null && !mCommentData.isEmpty())
			{
				mAdapter.updateData(mCommentData);
			}
		}
	}
}
