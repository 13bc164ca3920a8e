/*
 * Reply of submit calls, where result is a single text rather than a list.
 */
package com.renrero.msapp.common.data.response;

/**
 * 提交类接口的返回，result为结果文本（如"ok"或图片地址）
 */
public class PostResponse extends BaseResponse {

	public String result;
}
