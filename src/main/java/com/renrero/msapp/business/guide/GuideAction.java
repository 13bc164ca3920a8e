/*
 * Guide screen: three fixed pages are inflated once and shown in a ViewPager. The button on the
 * last page opens MainAction and finishes this activity.
 */
package com.renrero.msapp.business.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.business.main.MainAction;

import java.util.ArrayList;

/**
 * 引导页
 * 
 */
public class GuideAction extends BaseActivity
{
	private ViewPager mViewPager;
	// 三个引导页
	private ArrayList<View> mViews;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);

		initView();
	}

	@SuppressLint("InflateParams")
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		// List order is page order. getCount and instantiateItem both read this list, so adding a
		// page here is enough.
		mViews = new ArrayList<View>();
		mViews.add(inflater.inflate(R.layout.item_guide_1, null));
		mViews.add(inflater.inflate(R.layout.item_guide_2, null));
		mViews.add(inflater.inflate(R.layout.item_guide_3, null));

		// 立即体验
		mViews.get(2).findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent main = new Intent(GuideAction.this, MainAction.class);
				startActivity(main);
				// finish removes the guide from the back stack, so pressing back in MainAction
				// does not return here.
				finish();
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mViewPager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * Pager adapter over the prebuilt views. Each page object is the view itself, so
	 * isViewFromObject is an identity check. Pages are attached to and detached from the container
	 * without ever being recreated.
	 */
	private class GuidePagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = mViews.get(position);
			// A view can have only one parent. destroyItem detaches it, which lets the same view
			// be added again when the page comes back.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}
}
