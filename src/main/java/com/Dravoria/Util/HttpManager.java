package com.Dravoria.Util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP helpers for the service calls.
 */
public class HttpManager {

	/**
	 * Form-encodes the map, for example {a=1, b=x y} gives "a=1&b=x+y".
	 */
	public static String mapToQueryString(Map<String, Object> map) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * GETs the url and returns the body stream, or null when the request fails or the status is
	 * not 200.
	 */
	public static InputStream callService(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(12000);
			connection.setReadTimeout(16000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
			LoggingService.Error("HttpManager: status " + connection.getResponseCode() + " for " + url);
		} catch (IOException e) {
			LoggingService.Error("HttpManager: " + e);
		}
		return null;
	}

	/**
	 * GETs the url for a screen's task: the body, or the marker the task's onPostExecute tells
	 * from a body by its exact text, "Network Error" without a connection and "IOException" when
	 * the request fails (callService gives null on a failure or a status other than 200).
	 */
	public static String callServiceOrMarker(Context context, String url, String task) {
		if (!new ConnectionDetector(context).isConnectingToInternet()) {
			LoggingService.Error(task + ": Network Error");
			return "Network Error";
		}
		InputStream in = callService(url);
		String body = (in == null) ? null : InputStreamToString(in);
		if (body == null) {
			LoggingService.Error(task + ": IOException");
			return "IOException";
		}
		return body;
	}

	public static String InputStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LoggingService.Error("HttpManager: " + e);
			return null;
		}
	}
}
