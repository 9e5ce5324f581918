/*
 * Static helpers: HTTP GET and form POST that return the body as UTF-8 text, MD5 hex digests,
 * detection and width counting of Han characters, and dp-to-pixel conversion. Both request helpers
 * go through request, where a null form means GET.
 */
package com.mivirel.util;

import android.content.Context;

import com.mivirel.data.ConstantData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Util {

	/**
	 * GET 请求，返回内容；任何失败返回 ""（不返回 null）
	 */
	public static String getResultByUrl(String url) {
		return request(url, null);
	}

	/**
	 * 表单 POST 请求（UTF-8），返回内容；任何失败返回 ""
	 */
	public static String postRequest(String url, List<NameValuePair> params) {
		return request(url, URLEncodedUtils.format(params, "UTF-8"));
	}

	private static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			// 非 ASCII 字符（如搜索关键字）按 UTF-8 百分号编码
			conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(ConstantData.HTTP_TIMEOUT);
			conn.setReadTimeout(ConstantData.HTTP_TIMEOUT);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200 returns "" without reading the body, so callers cannot
			// tell an error status from a failed connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			// Always decoded as UTF-8, whatever charset the response declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff stops sign extension, and %02x keeps the leading zero: byte -1 gives
				// "ff" and byte 5 gives "05". A digest is therefore always 32 characters, or "" if
				// an exception was thrown.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean hasChinese(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isChinese(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 长度，每个中文字符按 2 计
	 */
	public static int getLenWithChinese(String s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Example: "ab中文" gives 1 + 1 + 2 + 2 = 6. Full-width punctuation such as "，" is not
			// Han script and counts 1.
			len += isChinese(s.charAt(i)) ? 2 : 1;
		}
		return len;
	}

	private static boolean isChinese(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 3 dp gives 4.5
		// + 0.5 = 5 and 10 dp gives 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
