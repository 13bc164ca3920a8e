/*
 * Shows one BangBang in full inside a LinearLayout: the constructor inflates its layout and routes
 * its clickable children to onClick, and bindData fills them from an item. bindData ends with
 * configRelationShip, which asks the server how the logged-in user relates to the author and shows
 * the follow button only for the codes "0" or "2". Tapping that button runs payAttent, which
 * reports progress through the optional CommentAdapter.Callback. updateView and updateCommentCount
 * swap in a new item and refresh only the state or the reply count. The click handlers read mData,
 * so bindData must have run with a non-null item first.
 */
package com.renrero.msapp.business.bangbang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.business.bangbang.PostAnswerAction;
import com.renrero.msapp.business.friend.UserBangBangAction;
import com.renrero.msapp.business.image.ImageAction;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.response.PostResponse;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Start;
import com.renrero.msapp.util.Tools;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BangBangHeadView extends LinearLayout implements View.OnClickListener{
    
    private Activity mContext;
    private FinalBitmap mFinalBitmap;
    /**
     * Optional; payAttent checks it for null before each call.
     */
    private CommentAdapter.Callback mCallback;
    
    /**
     * Set by bindData and replaced by updateView and updateCommentCount. Every click branch and
     * both server requests read it.
     */
    private BangBang mData;
    /**
     * True while a follow request is outstanding. It blocks a second request until success or
     * failure clears it.
     */
    private boolean mLoading = false;
    
    public BangBangHeadView(Activity context) {
        super(context);
        mContext = context;
        mFinalBitmap = FinalBitmap.create(mContext);
        init();
    }
    
    /**
     * The follow button and sex icon start hidden. bindData and configRelationShip reveal them
     * only when the data supports it.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_bangbang_head, this);
        findViewById(R.id.item_bangbang_head_image).setOnClickListener(this);
        findViewById(R.id.item_bangbang_head_author).setOnClickListener(this);
        findViewById(R.id.item_bangbang_head_add).setOnClickListener(this);
        findViewById(R.id.item_bangbang_head_picture).setOnClickListener(this);
        findViewById(R.id.item_bangbang_head_gotoanswer).setOnClickListener(this);
        
        findViewById(R.id.item_bangbang_head_add).setVisibility(View.GONE);
        findViewById(R.id.item_bangbang_head_sex).setVisibility(View.GONE);
    }
    
    public void setCallback(CommentAdapter.Callback callback){
        mCallback = callback;
    }
    
    public void bindData(BangBang data){
        mData = data;
        // With a null item nothing is drawn and configRelationShip is not called.
        if(mData == null){
            return;
        }
        View userImage = findViewById(R.id.item_bangbang_head_image);
        ((ImageView) userImage).setImageResource(R.drawable.big_user_default);
        // The avatar resets to the large default first. An empty userImage keeps that default.
        if(!TextUtils.isEmpty(mData.userImage)){
            userImage.setVisibility(View.VISIBLE);
            BitmapDisplayConfig cfg = new BitmapDisplayConfig();
            cfg.setAnimation(null);
            cfg.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
            int avatarSize = (int) (80 * App.screenDensity);
            cfg.setBitmapHeight(avatarSize);
            cfg.setBitmapWidth(avatarSize);
            mFinalBitmap.display(userImage, mData.userImage, cfg);
        }
        ((TextView)findViewById(R.id.item_bangbang_head_author)).setText(mData.userName);
        // A slogan equal to the literal text "null" is treated like an empty one and shows the
        // no-slogan string.
        if(!TextUtils.isEmpty(mData.slogins) && !mData.slogins.equals("null")){
            ((TextView)findViewById(R.id.item_bangbang_head_info)).setText(new StringBuilder().append(mContext.getString(R.string.slogins)).append(mData.slogins).toString());
        }else{
            ((TextView)findViewById(R.id.item_bangbang_head_info)).setText(mContext.getString(R.string.no_slogins));
        }
        // Sex is compared with the localized male and female strings. Any other value leaves the
        // icon as it was, which on the first binding is hidden by init.
        if(!TextUtils.isEmpty(mData.sex)){
            if(mData.sex.equals(mContext.getString(R.string.male))){
                findViewById(R.id.item_bangbang_head_sex).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.item_bangbang_head_sex)).setImageResource(R.drawable.ico_boy);
            }else if(mData.sex.equals(mContext.getString(R.string.female))){
                findViewById(R.id.item_bangbang_head_sex).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.item_bangbang_head_sex)).setImageResource(R.drawable.ico_girl);
            }
        }
        ((TextView) findViewById(R.id.item_bangbang_head_grade)).setText(mData.gradeName);
        ((TextView) findViewById(R.id.item_bangbang_head_subject)).setText(mData.subjectName);
        ((TextView) findViewById(R.id.item_bangbang_head_state_tv)).setText(mData.status.equals("1") ? mContext.getString(R.string.yijieda) : mContext.getString(R.string.weijieda));
        ((ImageView) findViewById(R.id.item_bangbang_head_state_iv)).setImageResource(mData.status.equals("1")? R.drawable.ico_answered : R.drawable.ico_unanswer);
        ((TextView) findViewById(R.id.item_bangbang_head_replycount)).setText(new StringBuilder().append(mData.plnum).append(mContext.getString(R.string.reply)).toString());
        ((TextView) findViewById(R.id.item_bangbang_head_time)).setText(Tools.getDataMin(mData.createtime));

        // Empty content is hidden with GONE rather than shown as a blank line.
        if (!TextUtils.isEmpty(mData.contents)) {
            findViewById(R.id.item_bangbang_head_content).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.item_bangbang_head_content)).setText(mData.contents);
        } else {
            findViewById(R.id.item_bangbang_head_content).setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(mData.imageUrl)) {
            View imageLayout = findViewById(R.id.item_bangbang_head_picture);
            // Height keeps the resized aspect ratio at the screen width minus 20 dp. For example,
            // width 720 at density 2.0 gives 680; a 600 by 400 image then gets 680 * 400 / 600,
            // about 453.
            imageLayout.getLayoutParams().height = (int)((App.screenWidth - 20 * App.screenDensity) * mData.resizedImageHeight / mData.resizedImageWidth);
            imageLayout.setVisibility(View.VISIBLE);

            ((ImageView) imageLayout).setImageResource(R.drawable.transparent);
            BitmapDisplayConfig cfg = new BitmapDisplayConfig();
            cfg.setAnimation(null);
            cfg.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
            cfg.setBitmapHeight(mData.resizedImageHeight);
            cfg.setBitmapWidth(mData.resizedImageWidth);
            mFinalBitmap.display(imageLayout, mData.resizedImageUrl, cfg);
        } else {
            findViewById(R.id.item_bangbang_head_picture).setVisibility(View.GONE);
        }
        
        // Runs last, after mData is set, because the request reads mData.userId.
        configRelationShip();
    }
    
    public void configRelationShip(){
        // No request is made when nobody is logged in or the author is the current user; the
        // follow button is hidden in both cases.
        if(App.user == null || App.user.id.equals(mData.userId)){
            findViewById(R.id.item_bangbang_head_add).setVisibility(View.GONE);
        }else{
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("userId", App.user.id);
            params.put("ouserId", mData.userId);
            finalHttp.get(Config.GET_RELATION, params, new AjaxCallBack<Object>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A failed lookup only shows a network toast; the button keeps its current
                    // visibility.
                    MSToast.show(mContext, mContext.getString(R.string.netword_error));
                }
                @Override
                public void onStart() {
                    super.onStart();
                }
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // The response body is compared as plain text: "0" or "2" shows the follow
                    // button, and anything else hides it.
                    String codeString = t.toString();
                    if (codeString.equals("0") || codeString.equals("2")) {
                        findViewById(R.id.item_bangbang_head_add).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.item_bangbang_head_add).setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    
    /**
     * Null data is ignored. Only the answered text and icon are refreshed; other fields keep what
     * bindData drew.
     */
    public void updateView(BangBang data){
        if(data != null){
            mData = data;
            ((TextView) findViewById(R.id.item_bangbang_head_state_tv)).setText(mData.status.equals("1") ? mContext.getString(R.string.yijieda) : mContext.getString(R.string.weijieda));
            ((ImageView) findViewById(R.id.item_bangbang_head_state_iv)).setImageResource(mData.status.equals("1")? R.drawable.ico_answered : R.drawable.ico_unanswer);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the name both open the author's list by user id.
            case R.id.item_bangbang_head_image:
            case R.id.item_bangbang_head_author:{
                Bundle b = new Bundle();
                b.putString(ConstantValue.USER_ID, mData.userId);
                Start.start(mContext, UserBangBangAction.class, b);
            }
                break;
            // This button is only made visible by the relationship check, which runs only when
            // App.user is set.
            case R.id.item_bangbang_head_add:
                payAttent();
                break;
            case R.id.item_bangbang_head_picture:{
                // The full imageUrl goes as the intent data and the resized URL as an extra. The
                // new screen fades in, with no exit animation for this one.
                Intent in = new Intent(mContext, ImageAction.class);
                in.setData(Uri.parse(mData.imageUrl));
                in.putExtra(ConstantValue.IMAGE_URL, mData.resizedImageUrl);
                mContext.startActivity(in);
                mContext.overridePendingTransition(R.anim.fade_in, 0);
            }
                break;
            case R.id.item_bangbang_head_gotoanswer:{
                // Without a logged-in user, a tip is shown and the login screen opens instead.
                if(App.user == null){
                    MSToast.show(mContext, mContext.getString(R.string.login_tip));
                    Start.start(mContext, LoginAction.class);
                }else{
                    // Unlike the list rows, no position is passed here, only the item.
                    Bundle b = new Bundle();
                    b.putSerializable(ConstantValue.BANGBANG, mData);
                    Start.start(mContext, PostAnswerAction.class, b, RequestCode.POST_ANSWER);
                }
            }
                break;
            default:
                break;
        }
    }
    
    private void payAttent(){
        // Further taps are ignored while mLoading is true.
        if(!mLoading){
            mLoading = true;
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // Sends the current user as userId and the author as fid.
            params.put("userId", App.user.id);
            params.put("fid", mData.userId);
            finalHttp.get(Config.PAY_ATTENT, params, new AjaxCallBack<Object>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Both outcomes clear mLoading and call onComplete; a failure always reports
                    // false.
                    mLoading = false;
                    if(mCallback != null){
                        mCallback.onComplete(false);
                    }
                    MSToast.show(mContext, mContext.getString(R.string.netword_error));
                }
                @Override
                public void onStart() {
                    super.onStart();
                    // Lets the callback react as soon as the request begins, before any result
                    // arrives.
                    if(mCallback != null){
                        mCallback.onStart();
                    }
                }
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    mLoading = false;
                    // Success requires a parsed PostResponse whose result is exactly "ok". A null
                    // parse, a null result or any other value counts as failed. On success the
                    // follow button is hidden.
                    PostResponse response = (PostResponse) JsonTools.getObject(t.toString(), PostResponse.class);
                    if(response != null && response.result != null && response.result.equals("ok")){
                        if(mCallback != null){
                            mCallback.onComplete(true);
                        }
                        MSToast.show(mContext, mContext.getString(R.string.attent_succeed));
                        findViewById(R.id.item_bangbang_head_add).setVisibility(View.GONE);
                    } else {
                        if(mCallback != null){
                            mCallback.onComplete(false);
                        }
                        MSToast.show(mContext, mContext.getString(R.string.attent_failed));
                    }
                }
            });
        }
    }
    
    /**
     * Null data is ignored. Only the reply count is redrawn; for example, a plnum of 5 shows 5
     * followed by the reply string.
     */
    public void updateCommentCount(BangBang data){
        if(data != null){
            mData = data;
            ((TextView) findViewById(R.id.item_bangbang_head_replycount)).setText(new StringBuilder().append(mData.plnum).append(mContext.getString(R.string.reply)).toString());
        }
    }
}
