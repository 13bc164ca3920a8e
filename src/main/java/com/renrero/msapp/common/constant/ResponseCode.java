/*
 * The value 200 marks a successful request, the same number as HTTP OK.
 */
package com.renrero.msapp.common.constant;

public class ResponseCode {

	/**请求成功**/
	public static final int CODE_SUCCESS = 200;
}
