/*
 * Static helpers used across the app: blank checks, e-mail format checks, network connectivity,
 * reading a stream into text, comma joining and lenient integer parsing.
 */
package com.dorberel.app.zsk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isEmpty(String input) {
		// Whitespace-only input counts as empty, so "  " returns true.
		return input == null || input.trim().length() == 0;
	}

	/** 邮箱格式是否正确 */
	public static boolean isEmail(String input) {
		// The whole string must match: letter/digit runs, each optionally followed by one
		// separator from the class, then a final letter or digit, '@', dot-ended labels with
		// single inner hyphens, and at least two letters. So the local part needs at least two
		// characters, and an address with nothing after '@' fails.
		return input.matches("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	}

	/** 检测网络是否可用 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which is reported as not connected.
		return ni != null && ni.isConnected();
	}

	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			// All bytes are collected before decoding, so a UTF-8 character split across two
			// 1024-byte reads still decodes whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 以逗号连接 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// A separator goes before every element but the first: [a, b, c] gives "a,b,c", and an
		// empty list gives an empty string.
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/** 转为整数，非数字时为0 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// Trims before parsing, so " 42 " gives 42, while "4.2" or "x" gives 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
