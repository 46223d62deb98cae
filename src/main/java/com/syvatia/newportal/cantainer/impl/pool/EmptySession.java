package com.syvatia.newportal.cantainer.impl.pool;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpSession;

/**
 * Placeholder session given to pooled portlet sessions while they are idle. Every method does
 * nothing and returns null, false or 0.
 */
public class EmptySession {
	public static final HttpSession EMPTY_SESSION = (HttpSession) Proxy.newProxyInstance(
			EmptySession.class.getClassLoader(), new Class[] {HttpSession.class},
			EmptyRequest.HANDLER);
}
