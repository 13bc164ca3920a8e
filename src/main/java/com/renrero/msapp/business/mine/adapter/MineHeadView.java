/*
 * Header for the "mine" page that inflates its own layout into itself and sends taps on the avatar
 * or name to the profile editing screen. bindData reads everything from App.user, so it must only
 * be called while a user is logged in. Each image first shows a bundled default and is then
 * replaced by FinalBitmap when a URL is present.
 */
package com.renrero.msapp.business.mine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.business.mine.MyInfoSetAction;
import com.renrero.msapp.util.Start;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MineHeadView extends LinearLayout implements OnClickListener{

	private Activity mContext;
	private FinalBitmap mFinalBitmap;
	
	@SuppressWarnings("deprecation")
	public MineHeadView(Activity context) {
		super(context);
		mContext = context;
		// One FinalBitmap per header; both image loads in bindData go through it.
		mFinalBitmap = FinalBitmap.create(mContext);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.item_mine_head, this);
		
		findViewById(R.id.item_mine_head_top_image).setOnClickListener(this);
		findViewById(R.id.item_mine_head_name).setOnClickListener(this);
		findViewById(R.id.item_mine_head_bar_right).setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	public void bindData(){
		ImageView ivBackGround = (ImageView) this.findViewById(R.id.item_mine_head_background);
		// Keeps a 640:280 aspect ratio relative to screen width, e.g. width 1080 gives 1080 × 280
		// / 640 = 472.5, cast down to 472.
		ivBackGround.getLayoutParams().height = (int) (App.screenWidth * 280.0f / 640.0f);
		ivBackGround.setImageResource(R.drawable.mine_head_bg);
		if (!TextUtils.isEmpty(App.user.themeImage)){
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setAnimation(null);
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			// The background is decoded at a square of screen width on each side.
			config.setBitmapHeight(App.screenWidth);
			config.setBitmapWidth(App.screenWidth);
			mFinalBitmap.display(ivBackGround, App.user.themeImage, config);
		}
		ImageView ivTopImage = (ImageView) findViewById(R.id.item_mine_head_top_image);
		ivTopImage.setImageResource(R.drawable.big_user_default);
		if (!TextUtils.isEmpty(App.user.imageUrl)){
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setAnimation(null);
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			// An 80 dp avatar converted to pixels, e.g. density 2.0 gives 160.
			int imageWidth = (int) (App.screenDensity * 80.0f);
			config.setBitmapHeight(imageWidth);
			config.setBitmapWidth(imageWidth);
			mFinalBitmap.display(ivTopImage, App.user.imageUrl, config);
		}
		((TextView)findViewById(R.id.item_mine_head_name)).setText(App.user.userName);
		((TextView)findViewById(R.id.item_mine_head_bar_post_count)).setText(App.user.twnumed + "/" + App.user.twnum);
		((TextView)findViewById(R.id.item_mine_head_bar_adopt_count)).setText(App.user.cnumed + "/" + App.user.cnnum);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.item_mine_head_name:
		case R.id.item_mine_head_top_image:
			Start.start(mContext, MyInfoSetAction.class);
			break;
			
		case R.id.item_mine_head_bar_right:
			break;
		}
	}

}
