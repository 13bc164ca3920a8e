/*
 * Every response class here extends it, so code and msg sit beside each subclass's result field.
 */
package com.renrero.msapp.common.data.response;

/**
 * 接口返回的公共部分，code为"00"表示成功，否则msg为说明
 */
public class BaseResponse {

	public String code;
	public String msg;
}
