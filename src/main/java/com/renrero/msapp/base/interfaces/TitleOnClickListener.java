/*
 * Click callback a TitleBar invokes for its tappable areas.
 */
package com.renrero.msapp.base.interfaces;

import android.view.View;

/**
 * 自定义Title Bar点击事件
 * 
 */
public interface TitleOnClickListener
{
	void onClick(View v);
}
