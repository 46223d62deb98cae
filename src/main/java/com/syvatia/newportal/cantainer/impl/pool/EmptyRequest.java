package com.syvatia.newportal.cantainer.impl.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

/**
 * Placeholder request given to pooled wrappers while they are idle, since the servlet wrappers
 * reject null. Every method does nothing and returns null, false or 0.
 */
public class EmptyRequest {
	/**
	 * Answers any call with the default value of its return type. Object's equals, hashCode and
	 * toString work by identity. Also used by EmptyResponse and EmptySession.
	 */
	static final InvocationHandler HANDLER = new InvocationHandler() {
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			Class type = method.getReturnType();
			if (name.equals("equals") && args != null && args.length == 1) {
				return Boolean.valueOf(proxy == args[0]);
			} else if (name.equals("hashCode") && args == null) {
				return new Integer(System.identityHashCode(proxy));
			} else if (name.equals("toString") && args == null) {
				return "empty " + proxy.getClass().getInterfaces()[0].getName();
			} else if (type == Boolean.TYPE) {
				return Boolean.FALSE;
			} else if (type == Integer.TYPE) {
				return new Integer(0);
			} else if (type == Long.TYPE) {
				return new Long(0);
			}
			return null;
		}
	};

	public static final HttpServletRequest EMPTY_REQUEST = (HttpServletRequest) Proxy.newProxyInstance(
			EmptyRequest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, HANDLER);
}
