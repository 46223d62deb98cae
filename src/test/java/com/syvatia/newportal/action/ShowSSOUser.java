package com.syvatia.newportal.action;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.syvatia.newportal.security.ids.SSORole;
import com.syvatia.newportal.security.ids.SSOSecurityService;
import com.syvatia.newportal.security.ids.SSOUser;
import com.syvatia.newportal.services.ServicesManager;

/**
 * A portal action of the tests: .action=ShowSSOUser writes the user the SSO service finds from the
 * request's iPlanetDirectoryPro cookie and that user's role ids ("jdoe client,user"), or "no user".
 */
public class ShowSSOUser implements Action {

	public void doAction(HttpServletRequest request, HttpServletResponse response) throws ActionException, ExitException {
		SSOSecurityService sso = (SSOSecurityService) ServicesManager.getInstance().getService(SSOSecurityService.class);
		SSOUser user = sso.getUser(request);
		String out = user == null ? "no user" : user.getUserName() + " ";
		if (user != null) {
			for (Iterator it = sso.getRoles(user).iterator(); it.hasNext();) {
				out += ((SSORole) it.next()).getRoleId() + (it.hasNext() ? "," : "");
			}
		}
		try {
			response.getWriter().print(out);
		} catch (IOException e) {
			throw new ActionException(e);
		}
		throw new ExitException("done");
	}
}
