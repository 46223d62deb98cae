/*
 * Sets up a portlet application in the portal's own WEB-INF, starts the portal, registers a
 * channel for the portlet, then checks the HTML its JSP renders. The portlet.xml and root.jsp
 * files are written before PortalTestServer.start. The channel is added after start, through the
 * PortletEntityService that ServicesManager holds.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.portlet.PortletEntityService;
import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.services.ServicesManager;

/**
 * A portlet of the root package (WEB-INF/portlet.xml) includes its JSP through the
 * portal's own servlet context, with the portlet tags.
 */
public class RootPortletJspTest {

	@Test
	public void aRootPortletIncludesItsJspFromThePortal() throws Exception {
		PortalTestServer.write("WEB-INF/portlet.xml", "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" version=\"1.0\">"
				+ "<portlet><portlet-name>RootJspPortlet</portlet-name><portlet-class>" + RootJspPortlet.class.getName() + "</portlet-class>"
				+ "<supports><mime-type>text/html</mime-type><portlet-mode>VIEW</portlet-mode></supports>"
				+ "<portlet-info><title>Root</title></portlet-info></portlet></portlet-app>");
		// The JSP prints the request's context path and a render URL that carries parameter n=1.
		PortalTestServer.write("root.jsp", "<%@ taglib uri=\"http://java.sun.com/portlet\" prefix=\"portlet\" %><portlet:defineObjects/>"
				+ "<p class=\"root-jsp\"><%= renderRequest.getContextPath() %> <a href=\"<portlet:renderURL><portlet:param name=\"n\" value=\"1\"/></portlet:renderURL>\">n</a></p>");
		PortalTestServer.start();
		PortletEntityData channel = new PortletEntityData();
		channel.setId("sysRoot");
		// The channel id sysRoot is what the request's .pname names, and its real name is the
		// portlet-name declared above.
		channel.setRealname("RootJspPortlet");
		((PortletEntityService) ServicesManager.getInstance().getService(PortletEntityService.class)).addPortletEntity(channel);

		String body = new Browser().get("/alone.portal?.pname=sysRoot").body;
		// Expects the context path /portal, followed by a render URL that starts with the query
		// ?.pa=.
		assertTrue(body, body.indexOf("<p class=\"root-jsp\">/portal <a href=\"?.pa=") > 0);
	}
}
