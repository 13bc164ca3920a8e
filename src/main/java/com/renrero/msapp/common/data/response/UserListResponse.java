/*
 * Parsed reply with a list of users; AppTestBase.newUser takes the first entry after a users/sms
 * call.
 */
package com.renrero.msapp.common.data.response;

import com.renrero.msapp.common.data.bean.User;

import java.util.ArrayList;

/**
 * 返回用户列表
 */
public class UserListResponse extends BaseResponse {

	public ArrayList<User> result;
}
