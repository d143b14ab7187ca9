package com.Dravoria.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

	/**
	 * Appends the names and values as an encoded query, for example ("u", {"compId"}, {"1"}) gives
	 * "u?compId=1".
	 */
	public static String createUrl(String url, String[] names, String[] values) {
		StringBuilder result = new StringBuilder(url);
		for (int i = 0; i < names.length; i++) {
			result.append(i == 0 ? '?' : '&').append(names[i]).append('=');
			try {
				result.append(URLEncoder.encode(values[i], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				result.append(values[i]);
			}
		}
		return result.toString();
	}
}
