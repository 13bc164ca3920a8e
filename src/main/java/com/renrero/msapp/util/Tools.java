/*
 * Unrelated static helpers: reading a cached JSON object from preferences, image path lookup and
 * Base64 encoding through CropUtil, and trimming seconds from reply times.
 */
package com.renrero.msapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.renrero.msapp.business.image.crop.CropUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 杂项工具
 */
public class Tools {

	/**
	 * 读取共享参数 key 下保存的 JSON 文本并解析成 cls 的对象；没有或解析失败返回 null
	 */
	public static Object getCache(Class<?> cls, String key) {
		String json = ConfigWrapper.get(key, null);
		// A missing key gives null here, and an empty stored value is treated the same way.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return JsonTools.getObject(json, cls);
	}

	/**
	 * 由 Uri 得到图片文件路径
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		return CropUtil.getRealFilePath(context, uri);
	}

	/**
	 * 图片压缩成 JPEG 后转成 Base64 文本（不换行），用于上传
	 */
	public static String bitmapToString(Bitmap bitmap) {
		// NO_WRAP keeps the Base64 text on one line, with no newline every 76 characters.
		return Base64.encodeToString(CropUtil.photoByte(bitmap), Base64.NO_WRAP);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 "yyyy-MM-dd HH:mm"；无法解析时原样返回
	 */
	public static String getDataMin(String createtime) {
		if (createtime == null) {
			return null;
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// 同一时区进出，时间不因夏令时等变化
		TimeZone utc = TimeZone.getTimeZone("UTC");
		in.setTimeZone(utc);
		out.setTimeZone(utc);
		// Strict parsing rejects values such as month 13 or minute 61 instead of rolling them
		// over, so they fall to the catch.
		in.setLenient(false);
		try {
			// Parsing stops after the seconds and ignores any text after them; trim removes
			// surrounding spaces first.
			Date date = in.parse(createtime.trim());
			return out.format(date);
		} catch (ParseException e) {
			return createtime;
		}
	}
}
