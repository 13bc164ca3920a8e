/*
 * Serializable bean for one post. MineFragment passes it whole in a Bundle to the detail screen
 * and edits its status in place.
 */
package com.renrero.msapp.common.data.bean;

import java.io.Serializable;

/**
 * 帮帮（提问）信息，字段名与服务器返回的JSON字段一致
 */
public class BangBang implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	/**提问者**/
	public String userId;
	public String userName;
	public String userImage;
	public String sex;
	public String slogins;
	public String gradeName;
	public String subjectName;
	public String contents;
	/**原图地址**/
	public String imageUrl;
	/**缩略图地址及尺寸**/
	public String resizedImageUrl;
	public int resizedImageWidth;
	public int resizedImageHeight;
	/**发帖时间 yyyy-MM-dd HH:mm:ss**/
	public String createtime;
	/**"0" 未解答，"1" 已采纳**/
	public String status;
	/**回复数**/
	public int plnum;
	/**未读回复数**/
	public int unread;
}
