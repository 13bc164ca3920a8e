/*
 * Parsed reply carrying a list of help posts in result, beside code and msg.
 */
package com.renrero.msapp.common.data.response;

import com.renrero.msapp.common.data.bean.BangBang;

import java.util.ArrayList;

/**
 * 返回帮帮列表
 */
public class BangBangResponse extends BaseResponse {

	public ArrayList<BangBang> result;
}
