/*
 * Drives the started portal through Browser sessions and checks what each request leaves in the
 * page. window() cuts one portlet's markup out of a body, link() turns a link found in that markup
 * into a request path, and pa() builds a request from a plain .pa value. Most tests load
 * /index.portal first, so the session and page cookies exist before the request under test. The
 * last test skips HTTP and builds request, response, URL and context objects over proxy servlet
 * objects.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.cantainer.portlet.impl.ActionResponseImpl;
import com.syvatia.newportal.cantainer.portlet.impl.PortletContextImpl;
import com.syvatia.newportal.cantainer.portlet.impl.PortletRequestImpl;
import com.syvatia.newportal.cantainer.portlet.impl.PortletURLImpl;

/**
 * Action URLs, window controls, extended window states, portal actions,
 * preferences and the error page, on the example portlets of amAdmin's first page.
 */
public class InteractionTest {

	/** The markup of one portlet's window on the page, from its div to the next one's. */
	static String window(String body, String channel) {
		int i = body.indexOf("<div class=\"portlet\" id=\"portlet_" + channel + "\">");
		if (i < 0) {
			return null;
		}
		// Searching from i + 1 skips the window's own div, so the slice ends at the next portlet's
		// div, or at the end of the body for the last window. For example, windows a then b give
		// a's div and content up to b's div.
		int j = body.indexOf("<div class=\"portlet\" id=\"portlet_", i + 1);
		return body.substring(i, j < 0 ? body.length() : j);
	}

	/** The href of the first link in the text whose markup contains marker. */
	static String link(String text, String marker) {
		// Finds the marker, steps back to the last "<a " before it, and then moves past the 6
		// characters of href=" to the start of the link's value.
		int h = text.indexOf("href=\"", text.lastIndexOf("<a ", text.indexOf(marker))) + 6;
		// The href is HTML-escaped markup, so &amp; is turned back into a plain & before the path
		// goes to Browser.get under the portal base.
		return "/index.portal" + text.substring(h, text.indexOf('"', h)).replaceAll("&amp;", "&");
	}

	static String pa(String decoded) {
		// Standard Base64 of the string's bytes. The tests append further plain parameters after
		// it, such as &redirect= or &mode=.
		return "/index.portal?.pa=" + java.util.Base64.getEncoder().encodeToString(decoded.getBytes());
	}

	@Test
	public void actionUrlRunsProcessActionAndItsRenderParameterReachesTheRender() throws Exception {
		Browser b = new Browser();
		String body = b.get("/index.portal").body;
		// Follows the action link inside sysHello's window only, so the other HelloPortlet channel
		// must not see the message that the action set.
		body = b.get(link(window(body, "sysHello"), ">action<")).body;
		assertTrue(body, window(body, "sysHello").indexOf("message: Hello, portal") > 0);
		assertTrue(body, window(body, "sysHelloToo").indexOf("message: </p>") > 0);
		// the render link carries its render parameter
		body = b.get(link(window(body, "sysHelloToo"), ">next<")).body;
		assertTrue(body, window(body, "sysHelloToo").indexOf("count: 1") > 0);
		// sendRedirect
		Response r = b.get(pa("i=sysHello&t=a&s=normal&m=view") + "&redirect=http://127.0.0.1/elsewhere");
		// Browser turns off redirect following, so the 302 and its Location header come back as
		// sent.
		assertEquals(302, r.status);
		assertEquals("http://127.0.0.1/elsewhere", r.connection.getHeaderField("Location"));
	}

	@Test
	public void modeAndStateSetByTheActionReachTheRenderAndThePageConfig() throws Exception {
		Browser b = new Browser();
		// The first request sets the session and page cookies that the action request then reuses.
		b.get("/index.portal");
		String body = b.get(pa("i=sysHello&t=a&s=normal&m=view") + "&mode=edit").body;
		String hello = window(body, "sysHello");
		assertTrue(hello, hello.indexOf("hello-edit") > 0);
		assertFalse("no edit link in edit mode: " + hello, hello.indexOf("class=\"edit\"") > 0);
		// A later plain request still renders the edit view, so the mode was kept beyond the
		// action's own response.
		assertTrue(b.get("/index.portal").body.indexOf("hello-edit") > 0);
	}

	@Test
	public void windowControlsMaximizeMinimizeRestoreEditAndHelp() throws Exception {
		Browser b = new Browser();
		String body = b.get("/index.portal").body;
		// PrefsPortlet supports no HELP mode: no help link
		assertFalse(window(body, "sysPrefs").indexOf("class=\"help\"") > 0);
		assertTrue(window(body, "sysHello").indexOf("class=\"help\"") > 0);

		body = b.get(link(window(body, "sysHelloToo"), "class=\"maximize\"")).body;
		assertTrue(body, window(body, "sysHelloToo") != null && window(body, "sysHello") == null && window(body, "sysPrefs") == null);
		String maximized = window(body, "sysHelloToo");
		assertTrue(maximized.indexOf("class=\"restore\"") > 0 && maximized.indexOf("class=\"maximize\"") < 0);
		// the page config keeps it: shown alone on the next plain request too
		body = b.get("/index.portal").body;
		assertTrue(body, window(body, "sysHello") == null && window(body, "sysHelloToo") != null);
		body = b.get(link(window(body, "sysHelloToo"), "class=\"restore\"")).body;
		assertTrue(window(body, "sysHello") != null && window(body, "sysPrefs") != null);

		// Minimizing keeps the title span but drops the portlet's rendered content.
		body = b.get(link(window(body, "sysHello"), "class=\"minimize\"")).body;
		assertTrue(window(body, "sysHello").indexOf("Hello Portlet") < 0);
		assertTrue(window(body, "sysHello").indexOf("<span>Hello</span>") > 0);

		body = b.get(link(window(body, "sysPrefs"), "class=\"edit\"")).body;
		assertTrue(body, window(body, "sysPrefs").indexOf("<form") > 0);
		// Two steps in one line: restore sysPrefs out of edit mode, then follow sysHello's help
		// link on the page that comes back.
		body = b.get(link(window(b.get(link(window(body, "sysPrefs"), "class=\"restore\"")).body, "sysHello"), "class=\"help\"")).body;
		assertTrue(body, window(body, "sysHello").indexOf("hello-help") > 0);
	}

	@Test
	public void extendedWindowStatesShowOnePortlet() throws Exception {
		Browser b = new Browser();
		Response r = b.get("/pnull.portal?.pname=sysPrefs");
		assertTrue(r.body, r.body.indexOf("greeting: Hello") >= 0 && r.body.indexOf("<html>") < 0 && r.body.indexOf("<span>") < 0);
		r = b.get("/pnull.portal?.pname=sysPrefs&.pmode=edit");
		assertTrue(r.body, r.body.startsWith("<form"));
		String[] screens = { "/alone.portal", "/print.portal", "/test.portal", "/detach.portal" };
		for (int i = 0; i < screens.length; i++) {
			// Each screen gets the same channel and maximized state. r keeps the last pass,
			// /detach.portal, for the minimize check after the loop.
			r = b.get(screens[i] + "?.pname=sysHelloToo&.pstate=maximized");
			assertTrue(screens[i] + r.body, r.body.indexOf("<html>") >= 0 && window(r.body, "sysHelloToo") != null
					&& window(r.body, "sysHello") == null && r.body.indexOf("class=\"pages\"") < 0);
		}
		// detached windows have no maximize or minimize links
		assertTrue(r.body, r.body.indexOf("class=\"minimize\"") < 0);
		// without .pname the response is empty; an unknown one gives the portlet error
		assertEquals("", b.get("/alone.portal").body);
		assertTrue(b.get("/pnull.portal?.pname=nosuch").body.indexOf("portlet-error") > 0);
	}

	@Test
	public void portalActionsRunByName() throws Exception {
		Browser b = new Browser();
		// With do=exit the body is the action's text alone, with no page around it.
		assertEquals("test action done", b.get("/index.portal?.action=TestAction&do=exit").body);
		// an action error is logged and the page still shows
		assertTrue(b.get("/index.portal?.action=TestAction&do=error").body.indexOf("<span>Hello</span>") > 0);
		assertTrue(b.get("/index.portal?.action=NoSuchAction").body.indexOf("<span>Hello</span>") > 0);
		// a request that fails as a whole shows the error page (Servlet.doException)
		Response r = b.get("/index.portal?.action=TestAction&do=fail");
		assertTrue(r.body, r.body.indexOf("Error in PortalServer") > 0 && r.body.indexOf("test action failed") > 0);
	}

	@Test
	public void preferencesAreValidatedAndStoredForTheSession() throws Exception {
		Browser b = new Browser();
		// Loads the page first so the session exists before the preference requests.
		b.get("/index.portal");
		String body = b.get(pa("i=sysPrefs&t=a&s=normal&m=edit") + "&greeting=Hi&size=abc").body;
		assertTrue(body, window(body, "sysPrefs").indexOf("size must be a number: abc") > 0);
		b.get(pa("i=sysPrefs&t=a&s=normal&m=edit") + "&greeting=Hi&size=5");
		assertTrue(b.get("/index.portal").body.indexOf("greeting: Hi, size: 5") > 0);
		// A fresh Browser sends no session cookie, so it sees the shipped defaults: the stored
		// values belong to the first session only.
		assertTrue(new Browser().get("/index.portal").body.indexOf("greeting: Hello, size: 3") > 0);
	}

	@Test
	public void aFailingPortletShowsTheErrorInItsPlace() throws Exception {
		Browser b = new Browser();
		// A render request for sysPrefs in help mode, which PrefsPortlet does not support, so its
		// render fails.
		String body = b.get(pa("i=sysPrefs&t=r&s=normal&m=help")).body;
		assertTrue(body, window(body, "sysPrefs").indexOf("Error in sysPrefs") > 0);
		assertTrue(window(body, "sysPrefs").indexOf("doHelp method not implemented") > 0);
		// The other windows still render and the page closes with </html>, so the failure stays
		// inside its own window.
		assertTrue(window(body, "sysHello").indexOf("Hello Portlet") > 0);
		assertTrue(body.trim().endsWith("</html>"));
	}

	@Test
	public void requestsResponsesUrlsAndContextsKeepThePortletContract() throws Exception {
		Map answers = new HashMap();
		// Answers getParameterMap with an empty map; every other call the proxy has no answer for
		// returns null, false or 0.
		answers.put("getParameterMap", new HashMap());
		HttpServletRequest request = (HttpServletRequest) PortalTestServer.proxy(HttpServletRequest.class, answers);
		HttpServletResponse response = (HttpServletResponse) PortalTestServer.proxy(HttpServletResponse.class, answers);
		// a render parameter set twice keeps the last value
		Map render = new HashMap();
		// The render map handed in is the one setRenderParameter fills, so the test reads it
		// directly.
		ActionResponseImpl action = new ActionResponseImpl(new PortletWindow(), request, response, render);
		action.setRenderParameter("message", "first");
		action.setRenderParameter("message", "second");
		assertEquals(Arrays.asList(new String[] { "second" }), Arrays.asList((String[]) render.get("message")));
		// the portlet's own parameters give all their values
		Map parameters = new HashMap();
		parameters.put("a", new String[] { "x", "y" });
		// The values come from the parameters map passed fourth, not from the proxy request, whose
		// map is empty.
		assertEquals(2, new PortletRequestImpl(new PortletWindow(), request, new HashMap(), parameters, null).getParameterValues("a").length);
		// a URL's extended window state comes back from its .pa
		String url = new PortletURLImpl(null, "/hello", PortletURLImpl.RENDER_TYPE_URL, PortletMode.VIEW, WindowState.NORMAL, "/x?", EWindowState.DETACH).toString();
		// Cuts the value after .pa= out of the URL, URL-decodes it, and makes the proxy return it
		// for getParameter(".pa"). parseParameter then reads it as if it had come in a request.
		answers.put("getParameter:.pa", java.net.URLDecoder.decode(url.substring(url.indexOf(".pa=") + 4), "UTF-8"));
		PortletWindow w = new PortletWindow();
		PortletURLImpl.parseParameter(w, request);
		assertEquals(EWindowState.DETACH, w.getExtWindowState());
		// a null attribute value removes the attribute
		PortletContextImpl context = new PortletContextImpl(null);
		context.setAttribute("a", "x");
		context.setAttribute("a", null);
		assertNull(context.getAttribute("a"));
	}
}
