package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.portlet.impl.RenderResponseImpl;
import static com.syvatia.newportal.InteractionTest.link;
import static com.syvatia.newportal.InteractionTest.window;

/**
 * Portlet JSPs and tags: the example package's view.jsp, included by both HelloPortlet
 * channels, and the links its portlet tags make.
 */
public class PortletJspTest {

	/** The paragraph view.jsp prints for one channel (its id is the portlet namespace). */
	static String jsp(String body, String channel) {
		int i = body.indexOf("<p class=\"hello-jsp\" id=\"" + channel + "jsp\">");
		assertTrue(body, i > 0);
		return body.substring(i, body.indexOf("</p>", i));
	}

	@Test
	public void theJspRendersInsideBothChannelsWindows() throws Exception {
		Response r = new Browser().get("/index.portal");
		assertEquals(200, r.status);
		String[] channels = { "sysHello", "sysHelloToo" };
		for (int i = 0; i < channels.length; i++) {
			String jsp = jsp(window(r.body, channels[i]), channels[i]);
			// the package's own context path, and the portlet's mode and state from defineObjects
			assertTrue(jsp, jsp.indexOf("view.jsp in /portal/portletapps/example: mode view, window state normal,") > 0);
		}
		assertTrue(r.body, r.body.trim().endsWith("</html>"));
	}

	@Test
	public void theTagMadeLinksWorkWhenFollowed() throws Exception {
		Browser b = new Browser();
		String body = b.get("/index.portal").body;
		// renderURL with a param: the render parameter arrives
		body = b.get(link(jsp(body, "sysHelloToo"), ">count from 10<")).body;
		assertTrue(body, window(body, "sysHelloToo").indexOf("count: 10,") > 0);
		// actionURL with a param: processAction sets the window state
		body = b.get(link(jsp(body, "sysHello"), ">maximize by action<")).body;
		assertTrue(body, jsp(body, "sysHello").indexOf("window state maximized") > 0);
	}

	@Test
	public void aPackagesEncodedUrlIsUnderItsFolder() throws Exception {
		PortletWindow w = new PortletWindow();
		w.setPortletName("/example/HelloPortlet");
		Map answers = new HashMap();
		answers.put("getContextPath", "/portal");
		RenderResponseImpl r = new RenderResponseImpl(w, (HttpServletRequest) PortalTestServer.proxy(HttpServletRequest.class, answers),
				(HttpServletResponse) PortalTestServer.proxy(HttpServletResponse.class, answers));
		assertEquals("/portal/portletapps/example/view.jsp", r.encodeURL("/view.jsp"));
	}
}
