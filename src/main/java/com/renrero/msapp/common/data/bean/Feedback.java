/*
 * Data for one feedback entry, listed in FeedbackResponse's result; createtime has the seconds
 * form that Tools.getDataMin can shorten to minutes.
 */
package com.renrero.msapp.common.data.bean;

import java.io.Serializable;

/**
 * 反馈信息，字段名与服务器返回的JSON字段一致
 */
public class Feedback implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String contents;
	public String userId;
	public String userName;
	/**提交时间 yyyy-MM-dd HH:mm:ss**/
	public String createtime;
}
