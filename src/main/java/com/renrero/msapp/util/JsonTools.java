/*
 * Wraps one shared Gson instance; getObject returns null both for null text and for text Gson
 * cannot parse, and callers cast the result to cls.
 */
package com.renrero.msapp.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 解析工具
 */
public class JsonTools {

	private static final Gson GSON = new Gson();

	/**
	 * 把 json 文本解析成 cls 的对象；文本为空或解析失败返回 null
	 */
	public static Object getObject(String json, Class<?> cls) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
