/*
 * Parsed reply whose result holds a list of Feedback entries, beside code and msg.
 */
package com.renrero.msapp.common.data.response;

import com.renrero.msapp.common.data.bean.Feedback;

import java.util.ArrayList;

/**
 * 返回反馈列表
 */
public class FeedbackResponse extends BaseResponse {

	public ArrayList<Feedback> result;
}
