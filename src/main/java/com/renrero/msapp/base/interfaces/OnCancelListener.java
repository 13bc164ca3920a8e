/*
 * Callback a dialog invokes when the user cancels it.
 */
package com.renrero.msapp.base.interfaces;

/**
 * 通用dialog取消监听
 * 
 */
public interface OnCancelListener
{
	void cancelListener();
}
