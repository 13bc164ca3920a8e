package com.renrero.msapp.common.constant;

/**
 * 
 * 存放接口地址
 *
 */
public class Config {
	/**api请求主体地址**/
	public static String api_url = System.getProperty("msapp.api_url", "http://203.0.113.36:8888/api/");
	
	/**注册**/
	public static final String REGISTER = api_url + "users/sms";
	/**登录**/
	public static final String LOGIN= api_url + "users/login";
	/**获取帮帮列表**/
	public final static String GET_BANGBANG_LIST = api_url + "help/queryUid";
	/**获取帮帮列表**/
	public final static String GET_BANGBANG_LIST_BY_GRADE = api_url + "help/querys";
	/**QQ登录获取授权码**/
	public final static String CHECK_OPEN_ID = api_url + "users/verifyRegisterByQQ";
	/**通过QQ授权码注册登录**/
	public final static String REGISTER_BY_QQ = api_url + "users/registerByQQ";
	/**获取反馈信息**/
	public final static String GET_FEEDBACK_LIST = api_url + "require/queryUid";
	/**提交反馈**/
	public final static String POST_FEEDBACK = api_url + "require/setreq";
	/**上传帮帮图片**/
	public final static String UPLOAD_IMAGE = api_url + "help/upload";
	/**发帮帮**/
	public final static String POST_BANGBANG = api_url + "/help/sethelp";
	/**获取帮帮评论列表**/
	public final static String GET_COMMENT_LIST = api_url + "/answer/quranswer";
	/**采纳回复**/
	public final static String ANSWER_ADOPT = api_url + "help/setok";
	/**提交回复**/
	public final static String POST_ANSWER = api_url + "answer/sethelp";
	/**获取关注关系**/
	public final static String GET_RELATION = api_url + "uid/relate";
	/**关注**/
	public final static String PAY_ATTENT = api_url + "uid/payAttent";
	/**取消关注**/
	public final static String CANCEL_ATTENT = api_url + "uid/cancelAttent";
	/**获取用户信息**/
	public final static String GET_USER_INFO = api_url + "users/getId";
	/**更新用户信息**/
	public final static String UPDATE_USER_INFO = api_url + "users/register";
	/**上传用户图片**/
	public final static String UPLOAD_USER_IMAGE = api_url + "users/upload";
	/**通过name查询用户信息**/
	public final static String SEARCH_USER_BY_NAME = api_url + "uid/queryname";
	/**获取关注的人**/
	public final static String GET_MT_ATTENT = api_url + "uid/queryAttent";
	/**获取关注我的人**/
	public final static String GET_FANS = api_url + "uid/queryBeAbout";
}
