/*
 * Registration screen. The title bar's right button reads the username and both password fields
 * and checks them locally. It then posts loingName, pssword, the stored push_cid as channelId, and
 * the device type to Config.REGISTER through FinalHttp. On response code "00", the user in the
 * same body is taken as logged in: it is cached in ConfigWrapper and App.user, announced with
 * ACTION_LOGIN_OK, and the screen closes with RESULT_OK. Code "02" shows the username-taken
 * message; anything else shows a generic failure.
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
import com.renrero.msapp.common.broadcast.BroadcastTools;
import com.renrero.msapp.common.constant.ApiParamValue;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.data.response.UserListResponse;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.ConfigWrapper;
import com.renrero.msapp.util.JsonTools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册
 */
public class RegisterAction extends BaseActivity {

    /**
     * The dialog is created in the request's onStart and dismissed in onFailure or onSuccess.
     */
    private ProgressDialog mDialog;

    /**
     * These are kept as fields because onRegisterComplete runs later, from the HTTP callback, and
     * needs the entered password.
     */
    private String mUsernameString;
    private String mPasswordString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);

        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.layout_register_title_bar);
        titleBar.setTitle(getString(R.string.user_register));
        titleBar.setLeftClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.register));
        titleBar.setRightClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                doRegister();
            }
        });
    }

    private void doRegister() {
        // All three fields are trimmed, so surrounding spaces never reach the server, and the
        // confirm field is compared after trimming too.
        mUsernameString = ((EditText) findViewById(R.id.layout_register_username)).getText().toString().trim();
        mPasswordString = ((EditText) findViewById(R.id.layout_register_password)).getText().toString().trim();
        String pwd1 = ((EditText) findViewById(R.id.layout_register_password1)).getText().toString().trim();
        // Checks run in order and stop at the first failure: empty name, empty password, then a
        // mismatch with the confirm field. The request is sent only when all three pass.
        if (TextUtils.isEmpty(mUsernameString)) {
            MSToast.show(RegisterAction.this, getString(R.string.input_username));
        } else if (TextUtils.isEmpty(mPasswordString)) {
            MSToast.show(RegisterAction.this, getString(R.string.password_hint));
        } else if (!mPasswordString.equals(pwd1)) {
            MSToast.show(RegisterAction.this, getString(R.string.password_error));
        } else {
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The key spellings are the same as the User fields loingName and pssword read in
            // onRegisterComplete.
            params.put("loingName", mUsernameString);
            params.put("pssword", mPasswordString);
            // An empty string is sent when no push channel id has been stored.
            params.put("channelId", ConfigWrapper.get("push_cid", ""));
            params.put("deviceType", ApiParamValue.DEVICE_TYPE);
            finalHttp.post(Config.REGISTER, params, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    mDialog.dismiss();
                    MSToast.show(RegisterAction.this, getString(R.string.netword_error));
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The last two arguments are indeterminate=false and cancelable=true, so back
                    // can close the dialog while the request keeps running.
                    mDialog = ProgressDialog.show(RegisterAction.this, "", getString(R.string.doing_register), false, true);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    mDialog.dismiss();
                    // The body is first parsed only as BaseResponse to read code. A failed parse
                    // (null) falls through to the generic failure toast.
                    BaseResponse response = (BaseResponse) JsonTools.getObject(t.toString(), BaseResponse.class);
                    if (response != null && "00".equals(response.code)) {
                        onRegisterComplete(t.toString());
                    } else if (response != null && "02".equals(response.code)) {
                        MSToast.show(RegisterAction.this, getString(R.string.username_already_exist));
                    } else {
                        MSToast.show(RegisterAction.this, getString(R.string.register_failed));
                    }
                }
            });
        }
    }

    /**
     * 注册成功即登录
     */
    private void onRegisterComplete(String result) {
        // The same body is parsed again as UserListResponse, and the first result entry is the new
        // account. A null or empty result counts as failure even after code "00".
        UserListResponse uResponse = (UserListResponse) JsonTools.getObject(result, UserListResponse.class);
        if (uResponse != null && uResponse.result != null && !uResponse.result.isEmpty()) {
            User user = uResponse.result.get(0);
            // The entered password is set on the user before caching, so login_cache_password
            // holds what was typed.
            user.pssword = mPasswordString;
            ConfigWrapper.put("login_cache_account", user.loingName);
            ConfigWrapper.put("login_cache_password", user.pssword);
            ConfigWrapper.commit();
            App.user = user;
            MSToast.show(RegisterAction.this, getString(R.string.register_succed));
            // The result is set before finish so that it reaches the caller.
            setResult(RESULT_OK);
            //发广播通知登录成功
            Intent intent = new Intent();
            intent.setAction(BroadcastTools.ACTION_LOGIN_OK);
            // MainAction's receiver handles this action by telling its friend tab and mine tab to
            // refresh.
            sendBroadcast(intent);
            finish();
        } else {
            MSToast.show(RegisterAction.this, getString(R.string.register_failed));
        }
    }
}
