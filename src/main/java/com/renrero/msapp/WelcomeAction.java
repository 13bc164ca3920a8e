/*
 * Shows a splash screen, tries to log in automatically with saved credentials, and then moves on
 * after a delay. loadData chooses the QQ open id first, then the saved account and password, and
 * otherwise the first-run flag. Both login requests end in loginCompleted or in their failure
 * handler, and every one of those outcomes schedules GO_HOME. Only the path with no saved
 * credentials can lead to the guide. Navigation always goes through delayed mHandler messages, so
 * the splash stays on screen for SPLASH_DELAY_MILLIS first.
 */
package com.renrero.msapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.business.guide.GuideAction;
import com.renrero.msapp.business.main.MainAction;
import com.renrero.msapp.common.constant.ApiParamValue;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.data.response.UserListResponse;
import com.renrero.msapp.util.ConfigWrapper;
import com.renrero.msapp.util.JsonTools;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WelcomeAction extends BaseActivity {

    /**
     * Message codes read by mHandler; any other code is consumed and ignored.
     */
    private final int GO_HOME = 1000;
    private final int GO_GUIDE = 1001;

    /**
     * The delay is in milliseconds, so each route waits about one second.
     */
    private final long SPLASH_DELAY_MILLIS = 1000;

    /**
     * The Handler is bound to the looper of the thread that constructs the activity. Returning
     * true marks every message as handled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case GO_HOME:
                gotoHome();
                break;
            case GO_GUIDE:
                gotoGuide();
                break;
            }
            return true;
        }
    });

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_welcome);
        loadData();
    }

    private void gotoHome() {
        Intent main = new Intent(WelcomeAction.this, MainAction.class);
        startActivity(main);
        // finish keeps Back from returning to the splash screen. overridePendingTransition is
        // called after startActivity and finish so the fade animation applies to this switch.
        WelcomeAction.this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void gotoGuide() {
        // Committing FirstIn=false means the next launch without saved credentials reads false at
        // loadData and goes to GO_HOME instead of the guide.
        ConfigWrapper.put("FirstIn", false);
        ConfigWrapper.commit();
        Intent guide = new Intent(WelcomeAction.this, GuideAction.class);
        startActivity(guide);
        WelcomeAction.this.finish();
    }
    
    public  void loadData() {
        // All three lookups default to null; TextUtils.isEmpty treats null and "" the same way.
        String qqOpenId = ConfigWrapper.get("login_cache_qq_openid", null);

        String loginName = ConfigWrapper.get("login_cache_account", null);
        String password = ConfigWrapper.get("login_cache_password", null);

        // A saved open id wins even when an account and password are also saved.
        if (!TextUtils.isEmpty(qqOpenId)) {
            loginByOpenId(qqOpenId);
        } else if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
            loginByAccount(loginName, password);
        } else {
            // The default is true, so a fresh install with no stored flag goes to the guide.
            boolean isFirstIn = ConfigWrapper.get("FirstIn", true);
            if (!isFirstIn) {
                mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
            } else {
                mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
            }
        }
    }
    
    private void loginByAccount(String loginName, String password) {
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("loingName", loginName);
        params.put("pssword", password);
        // An empty channelId is sent when no push id has been stored.
        params.put("channelId", ConfigWrapper.get("push_cid", ""));
        params.put("deviceType", ApiParamValue.DEVICE_TYPE);
        finalHttp.post(Config.LOGIN, params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(WelcomeAction.this, "登录失败,请检查网络设置", Toast.LENGTH_LONG).show();
                // A network failure still leads home after the delay, so the app is never stuck on
                // the splash screen.
                mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                loginCompleted(t.toString());
            }
        });
    }

    private void loginByOpenId(String qqOpenId) {

        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("openId", qqOpenId);

        // Unlike the account login, this sends the open id as a GET query parameter.
        finalHttp.get(Config.CHECK_OPEN_ID, params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                Toast.makeText(WelcomeAction.this, "登录失败,请稍后重试", Toast.LENGTH_LONG).show();
                mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                loginCompleted(t.toString());
            }
        });

    }
    protected void loginCompleted(String result) {
        // The body is parsed twice: first as a BaseResponse to read code and msg, then as a
        // UserListResponse for the user list. Code "00" is success, "01" shows the server's msg,
        // and any other code goes home silently.
        BaseResponse response = (BaseResponse) JsonTools.getObject(result, BaseResponse.class);
        if (response == null||response.code==null) {
            Toast.makeText(this, "登录失败,请稍后重试", Toast.LENGTH_LONG).show();
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
            return;
        }
        if (response.code.equals("00")) {
            UserListResponse uResponse = (UserListResponse) JsonTools.getObject(result, UserListResponse.class);
            
            // A success code with a missing or empty user list goes home without setting App.user
            // or showing a toast.
            if (uResponse == null || uResponse.result == null || uResponse.result.isEmpty()) {
                mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                return;
            }
            List<User> users = uResponse.result;
            // Only the first user in the list is kept, and here it is set in memory only, without
            // being written to the cache.
            App.user=users.get(0);
            Toast.makeText(this, "登陆成功",  Toast.LENGTH_LONG).show();
        } else if (response.code.equals("01")) {
            Toast.makeText(this, response.msg,  Toast.LENGTH_LONG).show();
        }
        // Every path whose response has a non-null code ends here.
        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        
    }
}
