package com.syvatia.newportal;

import java.io.IOException;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * A portlet of the root package for RootPortletJspTest: its view is /root.jsp of the portal.
 */
public class RootJspPortlet extends GenericPortlet {

	protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		response.setContentType("text/html");
		getPortletContext().getRequestDispatcher("/root.jsp").include(request, response);
	}
}
