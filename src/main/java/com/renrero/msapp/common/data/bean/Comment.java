/*
 * Data for one reply to a help post, listed in CommentResponse's result; the test reads userId,
 * contents, imageUrl, resizedImageWidth and status back from the server.
 */
package com.renrero.msapp.common.data.bean;

import java.io.Serializable;

/**
 * 帮帮的回复，字段名与服务器返回的JSON字段一致
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	/**所属帮帮id**/
	public String helpId;
	public String userId;
	public String userName;
	public String userImage;
	public String sex;
	public String contents;
	public String imageUrl;
	public String resizedImageUrl;
	public int resizedImageWidth;
	public int resizedImageHeight;
	/**回复时间 yyyy-MM-dd HH:mm:ss**/
	public String createtime;
	/**1 已被采纳，否则 0**/
	public int status;
}
