/*
 * Creates an app account linked to the current QQ session, for an openid the server does not yet
 * know. After local checks on the name and the two password fields, it fetches the QQ profile
 * through the SDK's UserInfo and hands the response to mHandler. It then posts the name, password,
 * openid, token and profile fields to Config.REGISTER_BY_QQ. On a "00" reply it sets App.user,
 * caches the openid and finishes with RESULT_OK, which LoginAction checks through App.user.
 * mProgressDialog is shown in doCreateAccount and dismissed when the session check, the SDK
 * request, the profile check or the registration request ends.
 */
package com.renrero.msapp.business.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.data.response.UserResponse;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.ConfigWrapper;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.QQUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginAction extends BaseActivity {

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qq_login);

        initView();
    }

    protected void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.layout_qq_login_title_bar);
        titleBar.setTitle(getString(R.string.create_account));
        titleBar.setLeftClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.create));
        titleBar.setRightClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                doCreateAccount();
            }
        });
    }

    /**
     * QQ登录注册
     */
    protected void doCreateAccount() {
        // Unlike LoginAction, these values are not trimmed, so a name made only of spaces passes
        // the empty check.
        String username = ((EditText)findViewById(R.id.layout_qq_login_username)).getText().toString();
        String pwd =  ((EditText)findViewById(R.id.layout_qq_login_password)).getText().toString();
        String pwd1 = ((EditText)findViewById(R.id.layout_qq_login_password1)).getText().toString();
        if (TextUtils.isEmpty(username)) {
            MSToast.show(QQLoginAction.this, getString(R.string.input_username));
        } else if (TextUtils.isEmpty(pwd)) {
            MSToast.show(QQLoginAction.this, getString(R.string.password_hint));
        } else if (!pwd.equals(pwd1)) {
            MSToast.show(QQLoginAction.this, getString(R.string.password_error));
        } else {
            // The dialog is cancelable and is shown before the SDK call; the callbacks below
            // dismiss it.
            mProgressDialog = ProgressDialog.show(QQLoginAction.this, "", getString(R.string.creating_account), false, true);
            updateUserInfo();
        }
    }

    private void updateUserInfo() {
        // Without a valid QQ session there is no token to query with, so creation fails at once.
        if (App.mTencent != null && App.mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    mProgressDialog.dismiss();
                    QQUtil.toastMessage(QQLoginAction.this, "onError: " + e.errorDetail);
                    QQUtil.dismissDialog();
                }

                @Override
                public void onComplete(Object response) {
                    // The profile response is passed through mHandler rather than handled here, so
                    // createAccount runs on the handler's thread.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                    mProgressDialog.dismiss();
                    QQUtil.toastMessage(QQLoginAction.this, "onCancel");
                    QQUtil.dismissDialog();
                }
            };
            // The profile request uses the token App.mTencent already holds.
            UserInfo info = new UserInfo(this, App.mTencent.getQQToken());
            info.getUserInfo(listener);
        } else {
            mProgressDialog.dismiss();
            MSToast.show(QQLoginAction.this, getString(R.string.create_failed));
        }
    }

    /**
     * Created while the activity is constructed, so the handler is tied to that thread's looper;
     * what 0 is the only message sent to it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject response = (JSONObject) msg.obj;
                // The response is cast to JSONObject. A profile without a nickname ends the
                // attempt silently: the dialog closes and no message is shown.
                if (response.has("nickname")) {
                    createAccount(response);
                } else {
                    mProgressDialog.dismiss();
                }
            }
            return true;
        }
    });

    private void createAccount(JSONObject response) {
        // The fields are read again here rather than passed from doCreateAccount, so whatever they
        // hold when the profile arrives is what gets sent.
        String username = ((EditText)findViewById(R.id.layout_qq_login_username)).getText().toString();
        String pwd =  ((EditText)findViewById(R.id.layout_qq_login_password)).getText().toString();
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // openId and accessToken come from the SDK session; the loingName and pssword keys are
        // spelled the same way LoginAction sends them.
        params.put("openId", App.mTencent.getOpenId());
        params.put("accessToken", App.mTencent.getAccessToken());
        params.put("loingName", username);
        params.put("pssword", pwd);
        // The profile fields are optional. A JSONException stops adding the remaining ones, but
        // the request is still sent with those already added.
        try {
            if (response.has("gender")) {
                params.put("sex", response.getString("gender"));
            }
            if (response.has("figureurl_qq_2")) {
                params.put("imageUrl", response.getString("figureurl_qq_2"));
            }
            if (response.has("nickname")) {
                params.put("userName", response.getString("nickname"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finalHttp.post(Config.REGISTER_BY_QQ, params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mProgressDialog.dismiss();
                MSToast.show(QQLoginAction.this, getString(R.string.netword_error));
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                mProgressDialog.dismiss();
                BaseResponse response = null;
                // A Gson parse failure is caught and leaves response null, which falls through to
                // the generic creation failure.
                try {
                    Gson gson= new Gson();
                    response = gson.fromJson(t.toString(), BaseResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null && response.code != null) {
                    if (response.code.equals("00")) {
                        UserResponse uResponse = (UserResponse) JsonTools.getObject(t.toString(), UserResponse.class);
                        // "00" also needs a parsed user; if UserResponse has no result, the
                        // activity stays open and shows no message.
                        if (uResponse != null && uResponse.result != null) {
                            User user = uResponse.result;
                            // Only the openid is cached for later QQ logins; the chosen password
                            // is not stored.
                            ConfigWrapper.put("login_cache_qq_openid", App.mTencent.getOpenId());
                            ConfigWrapper.commit();
                            App.user = user;
                            MSToast.show(QQLoginAction.this, getString(R.string.create_succed));
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if(response.code.equals("01")){
                        MSToast.show(QQLoginAction.this, getString(R.string.create_failed));
                    } else if (response.code.equals("02")) {
                        MSToast.show(QQLoginAction.this, getString(R.string.username_already_exist));
                    }
                } else {
                    MSToast.show(QQLoginAction.this, getString(R.string.create_failed));
                }
            }

        });
    }
}
