package com.syvatia.newportal.action;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A portal action plug-in for the tests: .action=TestAction&do=exit writes a line and ends the
 * request, do=fail throws.
 */
public class TestAction implements Action {

	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ActionException, ExitException {
		String what = request.getParameter("do");
		if ("exit".equals(what)) {
			try {
				response.getWriter().print("test action done");
			} catch (IOException e) {
				throw new ActionException(e);
			}
			throw new ExitException("done");
		}
		if ("fail".equals(what)) {
			throw new IllegalStateException("test action failed");
		}
		if ("error".equals(what)) {
			throw new ActionException("test action error");
		}
	}
}
