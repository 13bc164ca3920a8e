/*
 * Main screen with four tabs. Their fragments are all added once to realtabcontent and switched by
 * hide and show, so each keeps its views and state. A receiver for the app's login and logout
 * broadcasts updates the friend and mine fragments. A login that arrives while the friend tab is
 * hidden is held in mFriendLoginPending and delivered when that tab is next selected. Activity
 * results are forwarded to every fragment.
 */
package com.renrero.msapp.business.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.business.bangbang.BangBangFragment;
import com.renrero.msapp.business.feedback.FeedbackFragment;
import com.renrero.msapp.business.friend.FriendFragment;
import com.renrero.msapp.business.mine.MineFragment;
import com.renrero.msapp.common.broadcast.BroadcastTools;

/**
 * 主界面：帮帮、学友、我的、建议四个tab
 * 
 */
public class MainAction extends BaseActivity implements View.OnClickListener
{
	// 登录/注销时要通知的两个tab
	private FriendFragment mFriendFragment;
	/**
	 * These are also stored in mFragments, at index 1 and index 2.
	 */
	private MineFragment mMineFragment;
	// 四个fragment，顺序同tab
	private Fragment[] mFragments;
	// tab文字
	private TextView[] mTabTexts;
	// 当前tab
	private int mCurrentTab = 0;
	// 登录/注销广播
	private RefreshReceive mRefreshReceive;
	// 学友tab隐藏时登录了，显示时再通知它（隐藏时它的ViewPager不布局，好友列表还没建好）
	private boolean mFriendLoginPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		initView();

		mRefreshReceive = new RefreshReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastTools.ACTION_LOGIN_OK);
		filter.addAction(BroadcastTools.ACTION_LOGOUT_OK);
		registerReceiver(mRefreshReceive, filter);
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		findViewById(R.id.main_bangbang_layout).setOnClickListener(this);
		findViewById(R.id.main_friend_layout).setOnClickListener(this);
		findViewById(R.id.main_mine_layout).setOnClickListener(this);
		findViewById(R.id.main_feedback_layout).setOnClickListener(this);

		mTabTexts = new TextView[] { (TextView) findViewById(R.id.main_bangbang_tv),
				(TextView) findViewById(R.id.main_friend_tv), (TextView) findViewById(R.id.main_mine_tv),
				(TextView) findViewById(R.id.main_feedback_tv) };

		// 四个fragment只创建一次，全部加入后只显示当前的
		mFriendFragment = new FriendFragment();
		mMineFragment = new MineFragment();
		// Index order: 0 bangbang, 1 friend, 2 mine, 3 feedback. This matches mTabTexts and the
		// onClick mapping; selectTab and the receiver rely on friend being 1.
		mFragments = new Fragment[] { new BangBangFragment(), mFriendFragment, mMineFragment, new FeedbackFragment() };

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++)
		{
			ft.add(R.id.realtabcontent, mFragments[i]);
			// Only mCurrentTab (0 at start) is left visible after this commit.
			if (i != mCurrentTab)
			{
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();

		updateTabText();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.main_bangbang_layout:
			selectTab(0);
			break;
		case R.id.main_friend_layout:
			selectTab(1);
			break;
		case R.id.main_mine_layout:
			selectTab(2);
			break;
		case R.id.main_feedback_layout:
			selectTab(3);
			break;
		}
	}

	/**
	 * 切换tab
	 */
	private void selectTab(int index)
	{
		// Reselecting the current tab does nothing, including delivering a pending login.
		if (index == mCurrentTab)
		{
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(mFragments[mCurrentTab]);
		ft.show(mFragments[index]);
		ft.commit();
		mCurrentTab = index;
		updateTabText();

		if (index == 1 && mFriendLoginPending)
		{
			// This runs the just-committed show immediately rather than later, so the friend
			// fragment is already visible when loginComplete is called.
			getSupportFragmentManager().executePendingTransactions();
			// The flag is cleared before the call, so each pending login is delivered once.
			mFriendLoginPending = false;
			mFriendFragment.loginComplete();
		}
	}

	/**
	 * 当前tab文字高亮
	 */
	private void updateTabText()
	{
		for (int i = 0; i < mTabTexts.length; i++)
		{
			boolean selected = i == mCurrentTab;
			mTabTexts[i].setSelected(selected);
			// Colors are switched together with the selected state so the current tab text stands
			// out.
			mTabTexts[i].setTextColor(getResources().getColor(selected ? R.color.blue_normal : R.color.deep_gray));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// fragment用getActivity()启动的界面，结果交给各fragment
		for (Fragment fragment : mFragments)
		{
			// Every fragment receives every result, so each must check its own request code.
			// MineFragment, for example, acts only on BANGBANG_DETAIL_FROM_MINE.
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (mRefreshReceive != null)
			unregisterReceiver(mRefreshReceive);
		super.onDestroy();
	}

	private class RefreshReceive extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (BroadcastTools.ACTION_LOGIN_OK.equals(intent.getAction()))
			{
				// 登录成功
				if (mCurrentTab == 1)
				{
					mFriendFragment.loginComplete();
				}
				else
				{
					mFriendLoginPending = true;
				}
				mMineFragment.refresh();
			}
			else if (BroadcastTools.ACTION_LOGOUT_OK.equals(intent.getAction()))
			{
				// 注销成功
				mFriendLoginPending = false;
				// The mine tab refreshes right away for both login and logout, whether it is
				// visible or not. Logout also drops any login still waiting for the friend tab.
				mFriendFragment.logoutComplete();
				mMineFragment.refresh();
			}
		}
	}
}
