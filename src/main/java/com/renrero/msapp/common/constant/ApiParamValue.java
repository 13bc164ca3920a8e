/*
 * Fixed parameter values; DEVICE_TYPE pairs with ApiParamKey.DEVICE_TYPE.
 */
package com.renrero.msapp.common.constant;

public class ApiParamValue {

	/**设备类型**/
	public static final String DEVICE_TYPE = "3";
}
