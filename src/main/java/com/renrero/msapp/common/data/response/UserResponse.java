/*
 * Parsed reply whose result is one User object rather than a list.
 */
package com.renrero.msapp.common.data.response;

import com.renrero.msapp.common.data.bean.User;

/**
 * 返回单个用户
 */
public class UserResponse extends BaseResponse {

	public User result;
}
