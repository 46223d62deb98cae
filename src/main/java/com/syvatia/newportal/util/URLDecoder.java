package com.syvatia.newportal.util;

import java.io.UnsupportedEncodingException;

/**
 * Hands on to java.net.URLDecoder: "+" becomes a space and %XX sequences are decoded in the given
 * encoding. A malformed %XX sequence throws IllegalArgumentException.
 */
public class URLDecoder {

	public static String decode(String s, String enc) throws UnsupportedEncodingException {
		return java.net.URLDecoder.decode(s, enc);
	}
}
