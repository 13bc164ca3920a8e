/*
 * About screen: a title bar with only a back action, the app name, and the version name from App.
 * It also has a row that asks the update agent to check for a new version on demand.
 */
package com.renrero.msapp.business.mine;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.common.widget.TitleBar;
import com.umeng.update.UmengUpdateAgent;

/**
 * 关于
 */
public class AboutAction extends BaseActivity implements OnClickListener{

	private TitleBar mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		
		initView();
	}
	
	private void initView(){
		mTitleBar = (TitleBar) findViewById(R.id.layout_about_title_bar);
		mTitleBar.setTitle("关于");
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right title button is hidden because nothing here handles it.
		mTitleBar.setRightVisibility(View.GONE);
		
		((TextView)findViewById(R.id.layout_about_name)).setText(getString(R.string.app_name));
		((TextView)findViewById(R.id.layout_about_version)).setText(App.getInstance().VERSION_NAME);
		findViewById(R.id.layout_about_check_version).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the check-version row is registered with this listener, so any other id is ignored.
		switch(v.getId()){
		case R.id.layout_about_check_version:
			// 检查更新
			UmengUpdateAgent.forceUpdate(this);
			break;
		}
	}
}
