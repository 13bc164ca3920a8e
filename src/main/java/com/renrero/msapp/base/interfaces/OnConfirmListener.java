/*
 * Callback a dialog invokes when the user confirms it.
 */
package com.renrero.msapp.base.interfaces;

/**
 * 通用dialog确定监听
 * 
 */
public interface OnConfirmListener
{
	void confirmListener();
}
