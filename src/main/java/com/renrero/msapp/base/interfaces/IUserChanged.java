package com.renrero.msapp.base.interfaces;

/**
 * 登录用户信息变更接口
 * 
 */
public interface IUserChanged
{
	/**
	 * 用户信息更新回调
	 */
	void userInfoChanged();
}
