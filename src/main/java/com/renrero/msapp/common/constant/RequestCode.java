/*
 * One distinct integer per screen flow, running from 1001 to 1011, with INVALID at -1 outside that
 * range so it cannot collide with a real code.
 */
package com.renrero.msapp.common.constant;

public class RequestCode {

	/**无效**/
	public static final int INVALID = -1;
	/**QQ登录**/
	public static final int QQ_LOGIN_ACTION = 1001;
	/**提交反馈**/
	public static final int POST_FEEDBACK = 1002;
	/**发表帮帮**/
	public static final int POST_BANGBANG = 1003;
	/**拍摄照片**/
	public static final int TAKE_PHOTO = 1004;
	/**选择图像**/
	public static final int SELECT_PHOTO = 1005;
	/**单独做裁切**/
	public static final int CUT_PHOTO = 1006;
	/**提交回复**/
	public static final int POST_ANSWER = 1007;
	/**帮帮详细界面**/
	public static final int BANGBANG_DETAIL = 1008;
	/**从我的界面到帖子详情**/
	public static final int BANGBANG_DETAIL_FROM_MINE = 1009;
	/**查找用户**/
	public static final int SEARCH_USER = 1010;
	/**用户帖子**/
	public static final int USER_BANGBANG = 1011;
}
