/*
 * Hosts the friends list and the fans list as two pages of a ViewPager, switched by swiping or by
 * a radio group, and shows a login prompt instead when nobody is logged in. The root view is
 * inflated once and cached in mView, so initView wires everything once per fragment instance. The
 * host calls loginComplete and logoutComplete to swap between the prompt and the pager. An OK
 * result from the search or user page reloads both lists.
 */
package com.renrero.msapp.business.friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseFragment;
import com.renrero.msapp.business.friend.adapter.FriendFragmentAdapter;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.util.Start;

import java.util.ArrayList;

public class FriendFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Once set by the first onCreateView, this view is reused by later calls. The login-state
	 * visibility chosen in initView therefore reflects only the moment of first inflation.
	 */
	private View mView;
	private ViewPager mViewPager;
	private FriendFragmentAdapter adapter;
	private RadioGroup mRadioGroup;
	private FansListFragment mFansListFragment;
	private FriendsListFragment mFriendsListFragment;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view may still hang on its old parent, and a view can have only one parent.
		if (mView != null) {
			ViewGroup parentView = (ViewGroup) mView.getParent();
			if (parentView != null) {
				parentView.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.layout_friend, null);
			initView();
		}
		return mView;
	}

	private void initView() {
		mView.findViewById(R.id.layout_unlogin_image).setOnClickListener(this);
		mView.findViewById(R.id.layout_unlogin_tips).setOnClickListener(this);
		
		mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
		adapter = new FriendFragmentAdapter(getFragmentManager());
		mViewPager.setAdapter(adapter);
		
		// The order fixes the page indexes: the friends list is page 0 and the fans list is page
		// 1, which both listeners below rely on.
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		mFriendsListFragment = FriendsListFragment.newInstance();
		mFansListFragment = FansListFragment.newInstance();
		fragmentList.add(mFriendsListFragment);
		fragmentList.add(mFansListFragment);
		adapter.updateData(fragmentList);
		
		mRadioGroup = (RadioGroup) mView.findViewById(R.id.friend_radioGroup);  
		// These two listeners keep button and page in step both ways: btn_message_tag selects page
		// 0, btn_friend_tag selects page 1, and selecting a page checks the matching button.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			@Override  
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				switch (checkedId) {  
					case R.id.btn_message_tag:  
						mViewPager.setCurrentItem(0);  
						break;  
					case R.id.btn_friend_tag:  
						mViewPager.setCurrentItem(1);  
						break;  
				}  
			}  
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.btn_message_tag);
					break;
					
				case 1:
					mRadioGroup.check(R.id.btn_friend_tag);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		if (App.user == null) {
			mView.findViewById(R.id.layout_unlogin).setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
		} else {
			mView.findViewById(R.id.layout_unlogin).setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
		}
		
		// Searching needs a logged-in user; without one, a login-tip toast is shown and the login
		// screen is opened instead.
		mView.findViewById(R.id.layout_friend_title_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (App.user == null) {
					MSToast.show(getActivity(), getString(R.string.login_tip));
					Start.start(getActivity(), LoginAction.class);
				} else {
					// RequestCode.SEARCH_USER is checked in onActivityResult.
					Start.start(getActivity(), SearchUserAction.class, RequestCode.SEARCH_USER);
				}
			}
		});
	}
	
	/** 登录完成 */
	public void loginComplete() {
		// mView, mViewPager and both list fragments exist only after onCreateView has run, so
		// loginComplete and logoutComplete must not be called before that.
		mView.findViewById(R.id.layout_unlogin).setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
		// Both lists reload here because their earlier loadData calls sent nothing while no user
		// was set.
		mFriendsListFragment.loadData();
		mFansListFragment.loadData();
	}
	
	/** 注销完成 */
	public void logoutComplete() {
		// This only swaps visibility; the lists keep their last loaded content behind the hidden
		// pager.
		mView.findViewById(R.id.layout_unlogin).setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_unlogin_image:
		case R.id.layout_unlogin_tips:
			Start.start(getActivity(), LoginAction.class);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SearchUserAction returns RESULT_OK only when a user page it opened reported a change. So
		// the lists reload in that case, or when a USER_BANGBANG result arrives as RESULT_OK.
		if ((requestCode == RequestCode.SEARCH_USER || requestCode == RequestCode.USER_BANGBANG) && resultCode == Activity.RESULT_OK) {
			mFriendsListFragment.loadData();
			mFansListFragment.loadData();
		}
	}
}
