package com.syvatia.newportal.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.syvatia.newportal.util.PortalException;
import com.syvatia.newportal.util.PortalManipulator;

/**
 * A portal action of the tests: .action=SetUserParameter&name=N&value=V sets a parameter of the
 * signed-in user's configuration and saves it with PortalManipulator.saveLoginUser.
 */
public class SetUserParameter implements Action {

	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ActionException, ExitException {
		try {
			PortalManipulator.getLoginUser(request).getUserConfig().setParameter(request.getParameter("name"), request.getParameter("value"));
		} catch (PortalException e) {
			throw new ActionException(e);
		}
		PortalManipulator.saveLoginUser(request);
	}
}
