/*
 * Lets the user write an answer to the BangBang item passed in the intent, optionally attach a
 * cropped photo, and post it. The image button opens a SelectImgPopupMenu; the camera or gallery
 * result comes back through onActivityResult and goes to CropImageAction, and onCutPhoto decodes
 * the cropped file on a worker thread and shows a preview. post() checks the text and then either
 * calls postFinal directly or first runs uploadImage, whose returned string becomes the image URL
 * for postFinal. The mUploading flag, set in post() and cleared only by the request callbacks or a
 * failed decode, blocks closing and image changes while a request is in flight.
 */
package com.renrero.msapp.business.bangbang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.image.CropImageAction;
import com.renrero.msapp.business.image.crop.CropUtil;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.data.response.PostResponse;
import com.renrero.msapp.common.widget.CustomProgressDialog;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.SelectImgPopupMenu;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Tools;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PostAnswerAction extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    private BangBang mBangBang;
    /**
     * File path returned by the crop screen; when non-empty, post() uploads the image before
     * posting, and it is cleared by the remove button or a failed decode.
     */
    private String mPicPath = null;
    private SelectImgPopupMenu mPopupMenu;
    /**
     * Hands the decoded preview bitmap from the worker thread to the UI runnable, which sets it
     * back to null once the ImageView holds it.
     */
    private Bitmap mCropedImage = null;
    private CustomProgressDialog mProgressDialog;
    /**
     * True from post() until a failure callback, an empty upload response, a failed decode or the
     * answer's success callback; while true, the back key, the title bar's left button and both
     * image buttons do nothing.
     */
    private boolean mUploading = false;
    /**
     * Caller's list position, or -1 when the intent carries none; echoed back in the result on
     * success.
     */
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_post_answer);
        mBangBang = (BangBang) getIntent().getSerializableExtra(ConstantValue.BANGBANG);
        mPosition = getIntent().getIntExtra(ConstantValue.POSITION, -1);
        // Without a BangBang the screen closes at once, but the popup menu is still restored
        // below.
        if (mBangBang == null) {
            finish();
        } else {
            initView();
        }
        // 拍照时界面被系统重建: 恢复照片的文件路径
        mPopupMenu = SelectImgPopupMenu.restore(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SelectImgPopupMenu.saveState(mPopupMenu, outState);
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.layout_post_answer_title_bar);
        mTitleBar.setTitle(getString(R.string.edit_answer));
        mTitleBar.setLeftClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing is refused mid-request; only the HTTP callbacks clear the flag again.
                if (!mUploading) {
                    PostAnswerAction.this.finish();
                }
            }
        });
        mTitleBar.setRightText(getString(R.string.post));
        mTitleBar.setRightClickListener(new TitleOnClickListener() {

            @Override
            public void onClick(View view) {
                hideIM();
                post();
            }
        });
        mProgressDialog = (CustomProgressDialog) findViewById(R.id.layout_post_answer_progressbar);
        findViewById(R.id.layout_post_answer_image_btn).setOnClickListener(this);
        findViewById(R.id.layout_post_answer_image_remove_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both image buttons are ignored while a post is in progress.
        if (!mUploading) {
            switch (v.getId()) {
                case R.id.layout_post_answer_image_btn:
                    hideIM();
                    // Created lazily on first use, unless restore already rebuilt it, keeping the
                    // camera file path.
                    if (mPopupMenu == null) {
                        mPopupMenu = new SelectImgPopupMenu(this);
                    }
                    mPopupMenu.showMenu();
                    break;

                case R.id.layout_post_answer_image_remove_btn:
                    // Removing the image restores the add button and hides the preview; clearing
                    // mPicPath makes post() skip the image upload.
                    findViewById(R.id.layout_post_answer_image_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_post_answer_image_box).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.layout_post_answer_image_iv)).setImageResource(R.drawable.transparent);

                    // Usually already null after the preview was shown, so recycling only applies
                    // to a bitmap not yet handed to the view.
                    if (mCropedImage != null) {
                        mCropedImage.recycle();
                        mCropedImage = null;
                    }
                    mPicPath = null;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and crop results need RESULT_OK, while a gallery result is passed on regardless
        // and onSelectPhoto guards against null data instead.
        switch (requestCode) {
            case RequestCode.TAKE_PHOTO: // 拍照
                if (resultCode == RESULT_OK) {
                    onTakePhoto();
                }
                break;
            case RequestCode.SELECT_PHOTO: // 选择图片
                onSelectPhoto(data);
                break;
            case RequestCode.CUT_PHOTO: // 剪切图片
                if (resultCode == RESULT_OK) {
                    onCutPhoto(data);
                }
                break;
        }
    }

    private void onCutPhoto(Intent data) {
        mProgressDialog.setVisibility(View.VISIBLE);
        mProgressDialog.setMessage(getString(R.string.loading_image));
        if (data != null) {
            // The crop screen returns the saved file's path in the "path" extra.
            mPicPath = data.getStringExtra("path");
            // Decoding runs off the UI thread, scaled by CropUtil to the screen width; an
            // OutOfMemoryError leaves mCropedImage null, which the UI step reports and answers by
            // clearing mPicPath.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    if (!TextUtils.isEmpty(mPicPath)) {
                        try {
                            mCropedImage = CropUtil.getCustomSizeBitmap(mPicPath, dm.widthPixels);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    // Posting through the title bar view moves the view updates back onto the UI
                    // thread.
                    mTitleBar.post(new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.setVisibility(View.GONE);
                            if (mCropedImage == null) {
                                mPicPath = null;
                                MSToast.show(PostAnswerAction.this, PostAnswerAction.this.getString(R.string.no_ram_string));
                            } else {
                                findViewById(R.id.layout_post_answer_image_box).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_post_answer_image_btn).setVisibility(View.GONE);
                                // Preview width is the screen width less 20dp, and height keeps
                                // the bitmap's aspect ratio: at 1080px width and density 3 the
                                // width is 1020, so an 800x600 bitmap gets 600 * 1020 / 800 =
                                // 765px.
                                int height = (int) (mCropedImage.getHeight() * (dm.widthPixels - 20 * dm.density) / mCropedImage
                                        .getWidth());
                                ImageView iv = (ImageView) findViewById(R.id.layout_post_answer_image_iv);
                                iv.getLayoutParams().height = height;
                                iv.setImageBitmap(mCropedImage);
                                mCropedImage = null;
                            }
                        }
                    });
                }
            }).start();

        }
    }

    private void onSelectPhoto(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            // The resolved path only decides whether to continue; an empty path drops the
            // selection silently, and cropping gets the original URI.
            String path = Tools.getRealPathFromURI(this, uri);
            if (!TextUtils.isEmpty(path)) { // 正常情况
                cropPhoto(uri);
            }
        }
    }

    private void onTakePhoto() {
        // mTakePhotoFile is where the camera was told to write; a missing file is reported as lack
        // of storage.
        if (!new File(mPopupMenu.mTakePhotoFile).exists()) {
            MSToast.show(this, getString(R.string.no_space_string));
        } else {
            cropPhoto(Uri.fromFile(new File(mPopupMenu.mTakePhotoFile)));
        }
    }

    /**
     * 剪切图片
     */
    private void cropPhoto(Uri uri) {
        if (uri == null) {
            MSToast.show(this, getString(R.string.image_not_exist));
        } else {
            // The crop result comes back under CUT_PHOTO; circleCrop is passed as the string
            // "true", not a boolean.
            Intent intent = new Intent(this, CropImageAction.class);
            Bundle bundle = new Bundle();
            bundle.putString("circleCrop", "true");
            intent.setDataAndType(uri, "image/jpeg");
            intent.putExtras(bundle);
            startActivityForResult(intent, RequestCode.CUT_PHOTO);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup menu; otherwise it is ignored while uploading.
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        } else {
            if (!mUploading) {
                super.onBackPressed();
            }
        }
    }

    /**
     * 发布回答
     */
    protected void post() {
        if (!mUploading) {
            // Text is trimmed, so whitespace-only input is rejected with the hint message.
            String content = ((EditText) findViewById(R.id.layout_post_answer_content)).getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                MSToast.show(this, getString(R.string.answer_hint));
            } else {
                // Set before any request starts, so repeated taps on the post button are ignored.
                mUploading = true;
                if (TextUtils.isEmpty(mPicPath)) {
                    postFinal(null);
                } else {
                    uploadImage();
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        mProgressDialog.setVisibility(View.VISIBLE);
        mProgressDialog.setMessage(getString(R.string.uploading_image));

        // The full file is decoded unscaled on the UI thread; any error or OutOfMemoryError leaves
        // bm null and ends the post attempt with the flag reset.
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(mPicPath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bm == null) {
            mUploading = false;
            mProgressDialog.setVisibility(View.GONE);
            MSToast.show(this, getString(R.string.no_ram_string));
        } else {
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The bitmap is sent as a string form produced by Tools.bitmapToString under the
            // "imageUrl" parameter.
            params.put("imageUrl", Tools.bitmapToString(bm));
            finalHttp.post(Config.UPLOAD_IMAGE, params, new AjaxCallBack<Object>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    mUploading = false;
                    mProgressDialog.setVisibility(View.GONE);
                    MSToast.show(PostAnswerAction.this, getString(R.string.netword_error));
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // A null or empty response body counts as a failed upload; otherwise the body
                    // text itself is used as the image URL, and mUploading stays true into
                    // postFinal.
                    if (t == null || TextUtils.isEmpty(t.toString())) {
                        mUploading = false;
                        mProgressDialog.setVisibility(View.GONE);
                        MSToast.show(PostAnswerAction.this, getString(R.string.upload_image_failed));
                    } else {
                        postFinal(t.toString());
                    }
                }
            });
        }
    }

    /**
     * 最终发布回答
     */
    protected void postFinal(String imageUrl) {
        mProgressDialog.setVisibility(View.VISIBLE);
        mProgressDialog.setMessage(getString(R.string.posting));
        // The answer text is read again from the EditText rather than passed in from post().
        String content = ((EditText) findViewById(R.id.layout_post_answer_content)).getText().toString().trim();

        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("helpId", mBangBang.id);
        params.put("userId", App.user.id);
        params.put("Contents", content);
        // imageUrl is null on the text-only path, so the parameter is left out entirely.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.put("imageUrl", imageUrl);
        }
        finalHttp.post(Config.POST_ANSWER, params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mUploading = false;
                mProgressDialog.setVisibility(View.GONE);
                MSToast.show(PostAnswerAction.this, getString(R.string.netword_error));
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The flag is cleared for every server reply, including a rejected one, so the
                // user can try again.
                mUploading = false;
                mProgressDialog.setVisibility(View.GONE);
                PostResponse response = (PostResponse) JsonTools.getObject(t.toString(), PostResponse.class);
                // Only a parsed PostResponse whose result equals "ok" counts as success; an
                // unparseable body falls to the failure toast.
                if (response != null && response.result != null && response.result.equals("ok")) {
                    // The user's cnnum is incremented locally and App.onUserChangeds is called,
                    // without a refetch from the server.
                    App.user.cnnum++;
                    App.onUserChangeds();
                    MSToast.show(PostAnswerAction.this, getString(R.string.posting_succeed));
                    // The position extra is added only when the caller supplied one; otherwise
                    // RESULT_OK carries no data.
                    if (mPosition != -1) {
                        Intent i = new Intent();
                        i.putExtra(ConstantValue.POSITION, mPosition);
                        setResult(RESULT_OK, i);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    // On a rejected post the screen stays open with the text intact.
                    MSToast.show(PostAnswerAction.this, getString(R.string.posting_failed));
                }
            }
        });
    }
}
