/*
 * Parsed list of users for followed people or fans; getCode and getList return the inherited code
 * and the result list as they are.
 */
package com.renrero.msapp.common.data.response;

import com.renrero.msapp.common.data.bean.User;

import java.util.ArrayList;

/**
 * 关注的人/粉丝列表的返回
 */
public class FriendResponse extends BaseResponse {

	public ArrayList<User> result;

	public String getCode() {
		return code;
	}

	public ArrayList<User> getList() {
		return result;
	}
}
