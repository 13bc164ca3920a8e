/*
 * Settings screen that opens profile editing, clears the image cache, triggers an update check,
 * opens the about page or logs out. It listens for the login-success broadcast from onCreate until
 * onDestroy, so the exit row, hidden when no user is logged in, reappears after a login made
 * elsewhere. Logging out clears the in-memory user, the QQ session and the stored login keys. It
 * then broadcasts the logout, opens the login screen and closes itself.
 */
package com.renrero.msapp.business.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.common.broadcast.BroadcastTools;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.ConfigWrapper;
import com.renrero.msapp.util.Start;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

public class SettingAction extends BaseActivity implements OnClickListener{

	private TitleBar mTitleBar;
	/**
	 * While true, the title bar's back arrow does nothing and the screen stays open.
	 */
	private boolean mLoading = false;
	private RefreshReceive mRefreshReceive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		
		// Registered before the views are built and kept for the activity's whole life; onDestroy
		// unregisters this same instance.
		mRefreshReceive = new RefreshReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastTools.ACTION_LOGIN_OK);
		registerReceiver(mRefreshReceive, filter);
		
		initView();
	}
	
	private void initView(){
		mTitleBar = (TitleBar) findViewById(R.id.layout_setting_title_bar);
		mTitleBar.setTitle(getString(R.string.setting));
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mLoading)
					finish();
			}
		});
		mTitleBar.setRightVisibility(View.GONE);
		
		findViewById(R.id.layout_setting_info_set).setOnClickListener(this);
		findViewById(R.id.layout_setting_msg_set).setOnClickListener(this);
		findViewById(R.id.layout_setting_clear_cache).setOnClickListener(this);
		findViewById(R.id.layout_setting_check_version).setOnClickListener(this);
		findViewById(R.id.layout_setting_about).setOnClickListener(this);
		findViewById(R.id.layout_setting_exit).setOnClickListener(this);
		
		((TextView)findViewById(R.id.layout_setting_version)).setText(App.getInstance().VERSION_NAME);
		
		// With no logged-in user there is no account to leave, so the exit row starts hidden until
		// the receiver shows it.
		if (App.user == null)
			findViewById(R.id.layout_setting_exit).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_setting_info_set:
			userInfoSet();
			break;
			
		case R.id.layout_setting_clear_cache:
			clearCache();
			break;
			
		case R.id.layout_setting_check_version:
			chechVersion();
			break;
			
		case R.id.layout_setting_about:
			Start.start(this, AboutAction.class);
			break;
			
		case R.id.layout_setting_exit:
			exitAccount();
			break;
		}
	}
	
	/**
	 * Editing profile info needs a user, so without one a tip is shown and the login screen is
	 * opened instead.
	 */
	private void userInfoSet(){
		if (App.user == null){
			MSToast.show(this, getString(R.string.login_tip));
			Start.start(this, LoginAction.class);
		}else
			Start.start(this, MyInfoSetAction.class);
	}
	
	/**
	 * listFiles returns null when the directory is missing or not a directory, hence the check.
	 * Only direct entries are deleted, and File.delete fails quietly on a non-empty subdirectory.
	 * The toast is shown even if some deletes fail.
	 */
	private void clearCache(){
		// 删除FinalBitmap图片缓存目录下的文件
		File[] files = new File(App.getImageDirPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		MSToast.show(this, "缓存已清除");
	}
	
	private void chechVersion(){
		UmengUpdateAgent.forceUpdate(this);
	}
	
	/**
	 * The in-memory user and QQ session are cleared first, then the three stored login keys are
	 * removed and committed. This happens before the logout broadcast, so listeners already see a
	 * logged-out state.
	 */
	private void exitAccount(){
		App.user = null;
		App.mTencent.setOpenId(null);
		App.mTencent.setAccessToken(null, null);
		ConfigWrapper.remove(ConstantValue.LOGIN_CACHE_QQ_OPENID);
		ConfigWrapper.remove(ConstantValue.LOGIN_CACHE_ACCOUNT);
		ConfigWrapper.remove(ConstantValue.LOGIN_CACHE_PASSWORD);
		ConfigWrapper.commit();

		sendBroadcast(new Intent(BroadcastTools.ACTION_LOGOUT_OK));
		Start.start(this, LoginAction.class);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; unregistering a receiver that was never registered
		// would throw.
		if (mRefreshReceive != null)
			unregisterReceiver(mRefreshReceive);
		super.onDestroy();
	}
	
	private class RefreshReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only shows the exit row, and only if a user is really set, so a stray login
			// broadcast without a user changes nothing.
			if (intent.getAction().equals(BroadcastTools.ACTION_LOGIN_OK)){
				if (App.user != null)
					findViewById(R.id.layout_setting_exit).setVisibility(View.VISIBLE);
			}
		}
	}
}
