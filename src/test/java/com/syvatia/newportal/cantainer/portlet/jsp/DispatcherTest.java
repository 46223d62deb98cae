/*
 * Builds a Dispatcher request around a proxied servlet request. It checks that query parameters
 * added from an include path reach getParameter, getParameterValues and getParameterMap alike.
 */
package com.syvatia.newportal.cantainer.portlet.jsp;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer;

/**
 * A package JSP included with a query string ("/x.jsp?q=1") reads the query's parameters
 * by every parameter method.
 */
public class DispatcherTest {

	@Test
	public void anIncludesQueryParametersAreReadByEveryMethod() throws Exception {
		Map answers = new HashMap();
		// The wrapped request answers getParameterNames with an empty enumeration, so it
		// contributes no parameter names of its own.
		answers.put("getParameterNames", Collections.enumeration(Collections.EMPTY_LIST));
		Dispatcher.DispatcherRequest request = new Dispatcher.DispatcherRequest(new Dispatcher(null, "/x.jsp", "/x.jsp", "q=1"),
				(HttpServletRequest) PortalTestServer.proxy(HttpServletRequest.class, answers));
		HashMap query = new HashMap();
		StringUtil.decodeTo("q=1", query);
		request.addParameters(query);
		assertEquals("1", request.getParameter("q"));
		assertEquals("1", request.getParameterValues("q")[0]);
		assertEquals("1", ((String[]) request.getParameterMap().get("q"))[0]);
	}
}
