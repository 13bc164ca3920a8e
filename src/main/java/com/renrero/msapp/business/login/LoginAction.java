/*
 * Signs the user in either with a typed name and password or through the QQ SDK held in
 * App.mTencent. Password login posts to Config.LOGIN. QQ login first gets a token and openid from
 * the SDK, then asks Config.CHECK_OPEN_ID whether that openid already has an account, and opens
 * QQLoginAction for a result when it does not. A "00" response code from either request goes to
 * onLoginComplete, which caches credentials in ConfigWrapper and sets App.user. Both that step and
 * a successful return from QQLoginAction end in noticeAndFinish.
 */
package com.renrero.msapp.business.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.common.constant.ApiParamValue;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.data.response.UserListResponse;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.ConfigWrapper;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.QQUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginAction extends BaseActivity implements View.OnClickListener {

    public static final int TO_LOGIN_ACTIVITY = 8;
    /**
     * Both network requests share this dialog: each request's onStart creates it and its onFailure
     * or onSuccess dismisses it, so those callbacks rely on onStart having run first.
     */
    private ProgressDialog mDialog;

    private String mUsernameString;
    /**
     * Kept from doLogin so onLoginComplete can store the typed password; the response user's
     * pssword is overwritten with it.
     */
    private String mPasswordString;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        initTitleBar();

        findViewById(R.id.layout_login_register).setOnClickListener(this);
        findViewById(R.id.layout_login_qq_login).setOnClickListener(this);
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.layout_login_title_bar);
        titleBar.setTitle(getString(R.string.login_title));
        titleBar.setLeftClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.login));
        titleBar.setRightClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty and no request is
        // sent.
        mUsernameString = ((EditText) findViewById(R.id.layout_login_username)).getText().toString().trim();
        mPasswordString = ((EditText) findViewById(R.id.layout_login_password)).getText().toString().trim();
        if (TextUtils.isEmpty(mUsernameString)) {
            MSToast.show(LoginAction.this, getString(R.string.input_username));
        } else if (TextUtils.isEmpty(mPasswordString)) {
            MSToast.show(LoginAction.this, getString(R.string.password_hint));
        } else {
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The key names are sent exactly as spelled; the same spellings appear as User fields
            // in onLoginComplete.
            params.put("loingName", mUsernameString);
            params.put("pssword", mPasswordString);
            // The push channel id comes from ConfigWrapper and defaults to an empty string when
            // none has been stored.
            params.put("channelId", ConfigWrapper.get("push_cid", ""));
            params.put("deviceType", ApiParamValue.DEVICE_TYPE);
            finalHttp.post(Config.LOGIN, params, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    mDialog.dismiss();
                    MSToast.show(LoginAction.this, getString(R.string.netword_error));
                }

                @Override
                public void onStart() {
                    super.onStart();
                    mDialog = ProgressDialog.show(LoginAction.this, "", getString(R.string.doing_login), false, true);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    mDialog.dismiss();
                    // The body is first parsed only as BaseResponse to read code and msg;
                    // onLoginComplete parses the same text again as a user list.
                    BaseResponse response = (BaseResponse) JsonTools.getObject(t.toString(), BaseResponse.class);
                    if (response != null && response.code != null) {
                        if (response.code.equals("00")) {
                            onLoginComplete(t.toString());
                        } else {
                            // Any code other than "00" shows the server's own msg text, while an
                            // unparseable body or a missing code shows the generic login failure.
                            MSToast.show(LoginAction.this, response.msg);
                        }
                    } else {
                        MSToast.show(LoginAction.this, getString(R.string.login_failed));
                    }
                }

            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_login_register: {
                Intent intent = new Intent();
                intent.setClass(this, RegisterAction.class);
                startActivity(intent);
                break;
            }
            case R.id.layout_login_qq_login:
                onQQClickLogin();
                break;
        }
    }

    /**
     * Overrides the empty doComplete hook so that a non-empty SDK response first stores the token
     * and openid, then checks the openid with the server.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            checkOpenId();
        }
    };

    private void onQQClickLogin() {
        // A session that is still valid skips the QQ login screen and goes straight to the server
        // check with the openid the SDK already holds.
        if (!App.mTencent.isSessionValid()) {
            App.mTencent.login(LoginAction.this, "all", this.loginListener);
        } else {
            checkOpenId();
        }
    }

    private void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is absent, and the exception is swallowed, so nothing is
        // stored. checkOpenId still runs afterwards with whatever openid the SDK already has.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                App.mTencent.setAccessToken(token, expires);
                App.mTencent.setOpenId(openId);
                // The token, openid and expiry are also kept in ConfigWrapper, and commit writes
                // them after all three puts.
                ConfigWrapper.put("qq_access_token", token);
                ConfigWrapper.put("qq_openid", openId);
                ConfigWrapper.put("qq_expires", expires);
                ConfigWrapper.commit();
            }
        } catch (Exception e) {
        }
    }

    private void checkOpenId() {
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Only the openid is sent; the server's reply decides between logging in and creating an
        // account.
        params.put("openId", App.mTencent.getOpenId());
        finalHttp.get(Config.CHECK_OPEN_ID, params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mDialog.dismiss();
                MSToast.show(LoginAction.this, getString(R.string.netword_error));
            }

            @Override
            public void onStart() {
                super.onStart();
                mDialog = ProgressDialog.show(LoginAction.this, "", getString(R.string.check_info), false, true);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                mDialog.dismiss();
                BaseResponse response = (BaseResponse) JsonTools.getObject(t.toString(), BaseResponse.class);
                if (response != null && response.code != null) {
                    if (response.code.equals("00")) {//登录成功
                        // The same body is handed to onLoginComplete, which parses it as a user
                        // list.
                        onLoginComplete(t.toString());
                    } else {//去创建账号
                        Intent i = new Intent();
                        i.setClass(LoginAction.this, QQLoginAction.class);
                        // Any other non-null code starts account creation; the outcome comes back
                        // through onActivityResult under RequestCode.QQ_LOGIN_ACTION.
                        startActivityForResult(i, RequestCode.QQ_LOGIN_ACTION);
                    }
                } else {
                    MSToast.show(LoginAction.this, getString(R.string.login_failed));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.QQ_LOGIN_ACTION:
                // The result code is not checked here. This activity closes only if App.user was
                // set, which QQLoginAction does on success; backing out without creating an
                // account leaves the user on this screen.
                if (App.user != null) {
                    noticeAndFinish();
                }
                break;

            default:
                break;
        }
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null or empty JSON response counts as a failed login and never reaches doComplete.
            if (null == response) {
                QQUtil.toastMessage(LoginAction.this, getString(R.string.login_failed));
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                QQUtil.toastMessage(LoginAction.this, getString(R.string.login_failed));
                return;
            }
            doComplete(jsonResponse);
        }

        /**
         * Empty by default; loginListener supplies the real handling.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancellation show a toast with the SDK's detail and call
            // QQUtil.dismissDialog; mDialog is not touched here.
            QQUtil.toastMessage(LoginAction.this, "onError: " + e.errorDetail);
            QQUtil.dismissDialog();
        }

        @Override
        public void onCancel() {
            QQUtil.toastMessage(LoginAction.this, "onCancel");
            QQUtil.dismissDialog();
        }
    }

    private void onLoginComplete(String result) {
        UserListResponse uResponse = (UserListResponse) JsonTools.getObject(result, UserListResponse.class);
        // An empty or missing user list does nothing further: mDialog is already dismissed and no
        // message is shown.
        if (uResponse != null && uResponse.result != null && !uResponse.result.isEmpty()) {
            User user = uResponse.result.get(0);
            // If the SDK holds an openid, only that is cached, even when this call came from
            // password login. Otherwise the account name and the typed password are cached.
            if (!TextUtils.isEmpty(App.mTencent.getOpenId())) {
                ConfigWrapper.put("login_cache_qq_openid", App.mTencent.getOpenId());
            } else {
                user.pssword = mPasswordString;
                ConfigWrapper.put("login_cache_account", user.loingName);
                ConfigWrapper.put("login_cache_password", user.pssword);
            }
            ConfigWrapper.commit();
            App.user = user;
            MSToast.show(LoginAction.this, getString(R.string.login_succed));
            noticeAndFinish();
        }
    }

    private void noticeAndFinish() {
        // RESULT_OK is set before finish so the activity that started this one receives it; the
        // broadcast tells any registered receivers about the login.
        setResult(RESULT_OK);
        //发广播通知登录成功
        Intent intent = new Intent();
        intent.setAction("com.msjy.action_login_ok");
        sendBroadcast(intent);
        finish();
    }
}
