package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Response;

/**
 * A portlet whose JSP is missing shows the portlet error in its place; the rest of the
 * page stays. Runs on a copy of the web app, whose view.jsp it deletes.
 */
public class MissingPortletJspTest {

	@Test
	public void aMissingJspGivesThePortletError() throws Exception {
		PortalTestServer.start(new Properties(), null);
		File jsp = new File(Environment.getInstance().getServletContext().getRealPath("/portletapps/example/view.jsp"));
		assertTrue(jsp.delete());
		Response r = new PortalTestServer.Browser().get("/index.portal");
		assertEquals(200, r.status);
		String hello = InteractionTest.window(r.body, "sysHello");
		assertTrue(hello, hello.indexOf("<b>Error in sysHello</b>") > 0 && hello.indexOf("view.jsp] not found") > 0);
		assertTrue(r.body, r.body.indexOf("greeting: Hello, size: 3") > 0 && r.body.trim().endsWith("</html>"));
	}
}
