/*
 * Parsed reply whose result holds a list of Comment replies, beside code and msg.
 */
package com.renrero.msapp.common.data.response;

import com.renrero.msapp.common.data.bean.Comment;

import java.util.ArrayList;

/**
 * 返回回复列表
 */
public class CommentResponse extends BaseResponse {

	public ArrayList<Comment> result;
}
