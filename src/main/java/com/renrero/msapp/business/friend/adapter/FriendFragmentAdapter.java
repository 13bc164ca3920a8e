/*
 * Feeds a ViewPager from a fragment list that updateData replaces whole before notifying the
 * pager; a null or empty list gives zero pages and a null getItem, and every page title is empty.
 */
package com.renrero.msapp.business.friend.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FriendFragmentAdapter extends FragmentStatePagerAdapter{
	private List<Fragment> fragmentList;

	public FriendFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void updateData(List<Fragment> list){
		this.fragmentList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position) {
		if(fragmentList == null || fragmentList.size() == 0){
			return null;
		}
		return fragmentList.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	@Override
	public int getCount() {
		return fragmentList == null? 0:fragmentList.size();
	}

}
