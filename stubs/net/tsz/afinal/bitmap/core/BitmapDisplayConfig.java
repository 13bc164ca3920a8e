/*
 * A small replacement of the afinal library's BitmapDisplayConfig (net.tsz.afinal),
 * written from this app's calls.
 */
package net.tsz.afinal.bitmap.core;

import android.view.animation.Animation;

/**
 * 图片显示配置: the size to decode to (0 = full size) and how the picture comes in.
 */
public class BitmapDisplayConfig {

	private int mBitmapWidth;
	private int mBitmapHeight;
	private Animation mAnimation;
	private int mAnimationType = AnimationType.userDefined;

	public int getBitmapWidth() {
		return mBitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		mBitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return mBitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		mBitmapHeight = bitmapHeight;
	}

	public Animation getAnimation() {
		return mAnimation;
	}

	/**
	 * The animation started when the picture is set (used with AnimationType.userDefined).
	 */
	public void setAnimation(Animation animation) {
		mAnimation = animation;
	}

	public int getAnimationType() {
		return mAnimationType;
	}

	/**
	 * AnimationType.userDefined (0) or AnimationType.fadeIn (1).
	 */
	public void setAnimationType(int animationType) {
		mAnimationType = animationType;
	}

	public static class AnimationType {
		public static final int userDefined = 0;
		public static final int fadeIn = 1;
	}
}
