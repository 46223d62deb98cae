/*
 * Parses an int and falls back to the default for null, non-numeric or out-of-range text.
 */
package com.syvatia.newportal.util;

public class StringUtil {
	
	public static int parseInt(String value, int defaultValue) {
		int result = defaultValue;
		try{
			result = Integer.parseInt(value);	
		}catch(NumberFormatException ex) {
		}
		return result;
	}
}
