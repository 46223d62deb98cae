package com.syvatia.newportal.util;

import java.io.UnsupportedEncodingException;

/**
 * Hands on to java.net.URLEncoder: a space becomes "+" and other unsafe characters become %XX in
 * the given encoding.
 */
public class URLEncoder {

	public static String encode(String s, String enc) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(s, enc);
	}
}
