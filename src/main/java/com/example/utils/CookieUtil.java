/*
 * Keeps one process-wide cookie list in a static field. setCookies replaces the reference and
 * getCookies returns that same reference, so every caller shares one list.
 */
package com.example.utils;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The login cookies that the app holds for its requests to the backend. Null until login stores
 * them.
 */
public class CookieUtil {
	private static List<Cookie> cookies;

	public static List<Cookie> getCookies() {
		return cookies;
	}

	public static void setCookies(List<Cookie> cookies) {
		CookieUtil.cookies = cookies;
	}
}
