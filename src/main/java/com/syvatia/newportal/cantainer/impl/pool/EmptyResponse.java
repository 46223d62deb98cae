package com.syvatia.newportal.cantainer.impl.pool;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

/**
 * Placeholder response given to pooled wrappers while they are idle. Every method does nothing
 * and returns null, false or 0.
 */
public class EmptyResponse {
	public static final HttpServletResponse EMPTY_RESPONSE = (HttpServletResponse) Proxy.newProxyInstance(
			EmptyResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class},
			EmptyRequest.HANDLER);
}
