package com.renrero.msapp.common.data.bean;

import java.io.Serializable;

/**
 * 用户信息，字段名与服务器返回的JSON字段一致
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**用户id**/
	public String id;
	/**登录名**/
	public String loingName;
	/**密码**/
	public String pssword;
	/**昵称**/
	public String userName;
	/**头像地址**/
	public String imageUrl;
	/**背景图地址**/
	public String themeImage;
	/**性别**/
	public String sex;
	/**年龄**/
	public String brith;
	public String qq;
	public String schoolName;
	public String gradeName;
	public String address;
	/**签名**/
	public String slogins;
	/**问问号**/
	public String wenwen;
	/**提问数**/
	public int twnum;
	/**被采纳的提问数**/
	public int twnumed;
	/**回答数**/
	public int cnnum;
	/**被采纳的回答数**/
	public int cnumed;
}
