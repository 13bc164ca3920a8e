/*
 * Shared keys and codes: names for stored login and QQ data, first-launch and push entries, extra
 * keys, refresh-direction tags, save, delete and none operation codes, and the database name and
 * version. Some fields are final and some are plain static, so only the latter can be reassigned
 * at runtime.
 */
package com.renrero.msapp.common.constant;

public class ConstantValue {

	/**
	 * These three keys are removed and committed together when the user logs out in the settings
	 * screen.
	 */
	public static final String LOGIN_CACHE_QQ_OPENID = "login_cache_qq_openid";
	public static final String LOGIN_CACHE_ACCOUNT = "login_cache_account";
	public static final String LOGIN_CACHE_PASSWORD = "login_cache_password";
	
	public static final String QQ_OPENID = "qq_openid";
	public static final String QQ_ACCESS_TOKEN = "qq_access_token";
	public static final String QQ_EXPIRES = "qq_expires";
	
	public static final String FIRST_OPEN = "first_pref";
	public static final String FIRST_IN = "FirstIn";
	
	public static final String PUSH_UID = "push_uid";
	public static final String PUSH_CID = "push_cid";
	
	/**
	 * Not final, unlike the keys above, so any code can replace this value while the app runs.
	 */
	public static String USER_CACHE = "user_cache";
	public static String ALARM_SOUND = "alarm_sound";
	public static String ALARM_VIBRATE = "alarm_vibrate";
	
	public static String TAB_ID = "tab_id";
	/**检索帮帮，反馈，指定用户**/
	public static String FEEDBACK = "feedback";
	public static String BANGBANG = "bangbang";
	public static String POSITION = "position";
	public static String USER_ID= "user_id";
	public static String IMAGE_URL = "imageUrl";
	/**下拉刷新**/
	public static String REFRESH_TOP = "refresh_up";
	/**上拉加载**/
	public static String REFRESH_BOTTOM = "refresh_down";
	
	/**
	 * Three distinct codes, 0, 1 and 2, so each operation can be told apart by an int comparison.
	 */
	public static final int OPERATE_SAVE = 0;
	public static final int OPERATE_DELETE = 1;
	public static final int OPERATE_NONE = 2;
	
	/**数据库名**/
	public static String DATABASE_NAME = "msjy_db";
	/**数据库版本**/
	public static int DATABASE_VERSION = 1;
}
