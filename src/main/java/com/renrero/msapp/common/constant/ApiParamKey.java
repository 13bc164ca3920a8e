/*
 * String constants naming request parameters, so each key's spelling is defined in one place and
 * callers refer to the constant. The values are case-sensitive strings, so a change to one changes
 * the key used wherever that constant appears. Some values are spelled differently from their
 * constant names, and they are kept exactly as written.
 */
package com.renrero.msapp.common.constant;

public class ApiParamKey {

	/**手机号**/
	public static final String LOGIN_NAME = "loingName";
	/**密码**/
	public static final String PASSWORD = "pssword";
	public static final String SLOGINS = "slogins";
	public static final String IS_OPEN = "isopen";
	/**设备类型**/
	public static final String DEVICE_TYPE = "deviceType";
	/**QQ授权的id**/
	public static final String OPEN_ID = "openId";
	/**用户名**/
	public static final String USERNAME = "userName";
	/**头像Url**/
	public static final String IMAGE_URL = "imageUrl";
	/**签名**/
	public static final String CONTENTS = "Contents";
	/**手机固定频道id**/
	public static final String CHANNEL_ID = "channelId";
	/**用户id**/
	public static final String USER_ID = "userId";
	/**用户的帖子id**/
	public static final String HELP_ID = "helpId";
	/**年级信息**/
	public static final String GRADE_NAME = "gradeName";
	/**
	 * Differs from GRADE_NAME only in its capital first letter, which makes it a separate key.
	 */
	public static final String GRADE_NAME_UPPER = "GradeName";
	/**科目信息**/
	public static final String SUBJECT_NAME = "subjectName";
	/**
	 * Same pattern as GRADE_NAME_UPPER, a capitalized variant distinct from SUBJECT_NAME.
	 */
	public static final String SUBJECT_NAME_UPPER = "SubjectName";
	/**当前页码**/
	public static final String CURRENT_PAGE = "currentPage";
	/**记录id**/
	public static final String ID = "Id";
	/**记录id列表**/
	public static final String IDS = "Ids";
	/**反馈相关id**/
	public static final String FID = "fid";
	/**QQ授权标**/
	public static final String ACCESS_TOKEN = "accessToken";
	/**性别**/
	public static final String SEX = "sex";
	/**省份**/
	public static final String ADDRESS = "address";
	/**生日**/
	public static final String BIRTH = "brith";
	/**他人id**/
	public static final String OTHER_USERID = "ouserId";
	/**标题**/
	public static final String TITLE = "title";
}
