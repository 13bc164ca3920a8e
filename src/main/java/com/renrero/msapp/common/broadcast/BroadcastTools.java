/*
 * Intent action strings shared by senders and receivers; a receiver reacts only if its filter uses
 * the same constant, as the settings screen does with ACTION_LOGIN_OK.
 */
package com.renrero.msapp.common.broadcast;

public class BroadcastTools {
	/**登录成功，更新界面**/
	public static final String ACTION_LOGIN_OK = "com.msjy.action_login_ok";
	/**退出成功，更新界面**/
	public static final String ACTION_LOGOUT_OK = "com.msjy.action_logout_ok";
	/**百度消息**/
	public static final String ACTION_BAIDU_NEW_ANSWER= "com.msjy.action_baidu_new_answer";
	/**更新未读消息数目**/
	public static final String ACTION_UPDATE_UNREADCOUNT = "com.msjy.action_update_unreadcount";
	/**更新我关注的人界面**/
	public static final String ACTION_UPDATE_MY_ATTENTION = "com.msjy.action_update_my_attention";
	/**更新关注我的人界面**/
	public static final String ACTION_UPDATE_ATTENTION_ME = "com.msjy.action_update_attention_me";
}
