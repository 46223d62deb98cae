/*
 * Reads an int request parameter and returns the default when it is missing (parseInt rejects
 * null) or not numeric.
 */
package com.syvatia.newportal.util;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {
	static public int getInt(HttpServletRequest request, String name, int defaultValue) {
		int result = defaultValue;
		try {
			 result =Integer.parseInt(request.getParameter(name));	
		}
		catch(NumberFormatException ex){
		}
		return result;
	}
}
