/*
 * Binds each Comment of one BangBang into a list row: avatar, name, sex icon, adopt label, text,
 * optional picture and time. Tapping the avatar, name or sex icon opens UserBangBangAction for the
 * comment's author, and tapping the picture opens ImageAction. While the BangBang is open and the
 * logged-in user owns it, every comment written by someone else gets an adopt button that calls
 * adoptAnswer. adoptAnswer posts to Config.ANSWER_ADOPT and reports its start and its outcome
 * through Callback. setBangBang must be called before any row is bound, because bindView reads
 * mBangBang for every row.
 */
package com.renrero.msapp.business.bangbang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.adapter.ArrayAdapter;
import com.renrero.msapp.business.friend.UserBangBangAction;
import com.renrero.msapp.business.image.ImageAction;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.bean.Comment;
import com.renrero.msapp.common.data.response.PostResponse;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Start;
import com.renrero.msapp.util.Tools;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommentAdapter extends ArrayAdapter<Comment> {

    private Activity mContext;
    private FinalBitmap mFinalBitmap;
    /**
     * The post these comments belong to. Its status and owner decide the adopt label, and its id
     * is sent when a comment is adopted.
     */
    private BangBang mBangBang;
    /**
     * Optional listener. While it is null, adoption start and results are dropped.
     */
    private Callback mCallback;
    
    public void setBangBang(BangBang bangbang){
        mBangBang = bangbang;
    }
    
    public CommentAdapter(Activity context) {
        super(context);
        mContext = context;
        // One loader serves both the avatars and the comment pictures of every row.
        mFinalBitmap = FinalBitmap.create(mContext);
    }

    /**
     * Every row uses the same layout whatever the data or type. It is inflated without a parent,
     * which is why the lint check is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, final Comment data, ViewGroup parent,
            int type) {
        // 如果复用的view没有数据则生成新的view
        return LayoutInflater.from(context).inflate(R.layout.item_comment, null);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void bindView(View view, final int position, final Comment data) {
        // A null view or a null comment leaves the row untouched.
        if (view != null && data != null) {
            
            // The avatar is reset to the default picture first, so a reused row never shows the
            // previous author's avatar while loading or when this comment has no avatar URL.
            View userImage = view.findViewById(R.id.item_comment_image);
            ((ImageView)userImage).setImageResource(R.drawable.big_user_default);
            if (!TextUtils.isEmpty(data.userImage)) {
                userImage.setVisibility(View.VISIBLE);
                BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
                bitmapDisplayConfig.setAnimation(null);
                bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
                // The avatar is decoded as an 80 dp square in pixels. For example, density 2.0
                // gives 160 x 160.
                int width = (int)(App.screenDensity * 80);
                bitmapDisplayConfig.setBitmapHeight(width);
                bitmapDisplayConfig.setBitmapWidth(width);
                mFinalBitmap.display(userImage, data.userImage, bitmapDisplayConfig);
            }
            
            TextView userName = ((TextView)view.findViewById(R.id.item_comment_author));
            userName.setText(data.userName);
            
            ImageView sexImage = (ImageView)view.findViewById(R.id.item_comment_sex);
            // The sex icon is hidden by default. It is shown only when the sex text exactly equals
            // the localized male or female string; any other value keeps it hidden.
            sexImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.sex)) {
                if (data.sex.equals(mContext.getString(R.string.male))) {
                    sexImage.setVisibility(View.VISIBLE);
                    sexImage.setImageResource(R.drawable.ico_boy);
                } else if (data.sex.equals(mContext.getString(R.string.female))) {
                    sexImage.setVisibility(View.VISIBLE);
                    sexImage.setImageResource(R.drawable.ico_girl);
                }
            }
            
            // One listener is shared by the icon, the name and the avatar, and it opens the
            // author's profile by userId.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ConstantValue.USER_ID, data.userId);
                    Start.start(mContext, UserBangBangAction.class, bundle);
                }
            };
            sexImage.setOnClickListener(listener);
            userName.setOnClickListener(listener);
            userImage.setOnClickListener(listener);

            TextView caina = ((TextView)view.findViewById(R.id.item_comment_caina));
            //bangbang is closed
            if (mBangBang.status.equals("1")) {
                //bangbang is caina
                if (data.status == 1) {
                    // On a closed BangBang, only the comment whose status is 1 shows the gray
                    // label; all others hide it.
                    caina.setVisibility(View.VISIBLE);
                    caina.setText(mContext.getString(R.string.yicaina));
                    caina.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
                    caina.setBackgroundResource(R.drawable.gray_btn_normal);
                } else {
                    caina.setVisibility(View.GONE);
                }
            } else {
                //not caina, this user is the creater of bangbang, and this comment is not written by me
                if (App.user != null && mBangBang.userId.equals(App.user.id) && !data.userId.equals(App.user.id)) {
                    // The active adopt button appears only when a user is logged in, owns this
                    // BangBang and is not the comment's author. This also guarantees that App.user
                    // is non-null inside adoptAnswer.
                    caina.setVisibility(View.VISIBLE);
                    caina.setText(mContext.getString(R.string.caina));
                    caina.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
                    caina.setBackgroundResource(R.drawable.gray_btn_selector);
                    caina.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            adoptAnswer(data);
                        }
                    });
                } else { //not adopt
                    caina.setVisibility(View.GONE);
                }
            }
            
            // Empty text hides the content view, so the row leaves no blank gap.
            if (!TextUtils.isEmpty(data.contents)) {
                view.findViewById(R.id.item_comment_content).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.item_comment_content)).setText(data.contents);
            } else {
                view.findViewById(R.id.item_comment_content).setVisibility(View.GONE);
            }
            
            View image = view.findViewById(R.id.item_comment_picture);
            //comment has an image
            if (!TextUtils.isEmpty(data.imageUrl)) {
                // The picture keeps its aspect ratio at the screen width minus 65 dp. For example,
                // width 1080 and density 3 give 885, and a 400x300 picture gives 885*300/400 = 663
                // px.
                int height = (int)((App.screenWidth
                        - 65 * App.screenDensity) * data.resizedImageHeight / data.resizedImageWidth);
                // The final height and a transparent placeholder are set before loading, so the
                // row keeps its size and hides the previous picture while this one loads.
                image.getLayoutParams().height = height;
                ((ImageView)image).setImageResource(R.drawable.transparent);
                image.setVisibility(View.VISIBLE);
                
                // 设置显示
                BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
                bitmapDisplayConfig.setAnimation(null);
                bitmapDisplayConfig.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
                // The picture is decoded at the resized size stored in the comment, not at the
                // view's computed height.
                bitmapDisplayConfig.setBitmapHeight(data.resizedImageHeight);
                bitmapDisplayConfig.setBitmapWidth(data.resizedImageWidth);

                mFinalBitmap.display(image, data.resizedImageUrl, bitmapDisplayConfig);
                
                image.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The full image URL goes in as the intent's data and the resized URL as
                        // an extra, with a fade-in transition.
                        Intent intent = new Intent(mContext, ImageAction.class);
                        intent.setData(Uri.parse(data.imageUrl));
                        intent.putExtra(ConstantValue.IMAGE_URL, data.resizedImageUrl);
                        mContext.startActivity(intent);
                        mContext.overridePendingTransition(R.anim.fade_in, 0);
                    }
                });
            } else {
                image.setVisibility(View.GONE);
                // Clearing the listener stops a reused row without a picture from opening an
                // earlier comment's image.
                image.setOnClickListener(null);
            }
            
            TextView time = ((TextView)view.findViewById(R.id.item_comment_time));
            // The creation time is shown as formatted by Tools.getDataMin.
            time.setText(Tools.getDataMin(data.createtime));
        }
    }
    
    /**
     * Sends the BangBang id as "Id", the adopted comment's id as "Ids" and the current user's id.
     * The adapter's own data is not changed, so the caller must reload to show the adoption.
     */
    private void adoptAnswer(final Comment comment) {
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("Id", mBangBang.id);
        ajaxParams.put("Ids", comment.id);
        ajaxParams.put("userId", App.user.id);
        finalHttp.post(Config.ANSWER_ADOPT, ajaxParams, new AjaxCallBack<Object>(){

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg); 
                if (mCallback != null) {
                    // A network or HTTP failure is reported as false.
                    mCallback.onComplete(false);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (mCallback != null) {
                    // Lets the caller show progress before the response arrives.
                    mCallback.onStart();
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The body is parsed as a PostResponse. Only code "00" counts as success; an
                // unparsable body, a missing code or any other code reports false.
                PostResponse response = (PostResponse) JsonTools.getObject(t.toString(), PostResponse.class);
                if (response != null && response.code != null && response.code.equals("00")) {
                    if (mCallback != null) {
                        mCallback.onComplete(true);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onComplete(false);
                    }
                }
            }
        });
    }
    
    /**
     * Receives onStart when the adopt request begins, then onComplete with whether the server
     * accepted it.
     */
    public static interface Callback {
        public abstract void onComplete(boolean isSuccess);
        public abstract void onStart();
    }
}
