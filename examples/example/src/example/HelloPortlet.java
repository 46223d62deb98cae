/*
 * doView reads the count and message render parameters, writes a title, a status line and three
 * links, and then includes the JSP after its own markup. The action and edit links both reach
 * processAction, which turns action parameters into a redirect, a message render parameter, or a
 * new mode and window state for the next render. In EDIT mode, doEdit shows a link back to VIEW.
 * escape is shared with PrefsPortlet for values put into HTML.
 */
package example;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

/**
 * Example portlet: render parameters, action and render URLs, a redirect, mode and window state
 * changes asked for by action parameters, and a JSP (/view.jsp) included in VIEW mode.
 */
public class HelloPortlet extends GenericPortlet {

    protected void doView(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        int count = 0;
        try {
            // A missing parameter also lands in the catch, since parseInt throws
            // NumberFormatException for null, so the first render shows count 0.
            count = Integer.parseInt(request.getParameter("count"));
        } catch (NumberFormatException e) {
            // no or bad counter: start at 0
        }
        String message = request.getParameter("message");

        PortletURL action = response.createActionURL();
        // Following this link runs processAction, which sets message to "Hello, portal" for the
        // next render.
        action.setParameter("name", "portal");
        PortletURL next = response.createRenderURL();
        // Each click on next adds one: count 3 gives a link carrying count=4.
        next.setParameter("count", String.valueOf(count + 1));
        PortletURL edit = response.createActionURL();
        // This is an action URL, not a render URL, because processAction reads mode and switches
        // the portlet to EDIT.
        edit.setParameter("mode", "edit");

        out.println("<div class=\"hello\"><h3>" + escape(getTitle(request)) + "</h3>");
        // escape turns a null message into an empty string, so before any action this prints an
        // empty message.
        out.println("<p>count: " + count + ", message: " + escape(message) + "</p>");
        out.println("<p><a href=\"" + action + "\">action</a> | <a href=\"" + next
            + "\">next</a> | <a href=\"" + edit + "\">edit</a></p></div>");
        // Pushes out the markup written so far before the JSP adds its output.
        out.flush();
        // Not caught: a failing include is this portlet's error.
        getPortletContext().getRequestDispatcher("/view.jsp").include(request, response);
    }

    protected void doEdit(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        response.setContentType("text/html");
        PortletURL view = response.createRenderURL();
        // This is a plain render URL, so no action runs; with no count parameter, VIEW starts
        // again at 0.
        view.setPortletMode(PortletMode.VIEW);
        response.getWriter().println("<p class=\"hello-edit\">Hello edit mode. <a href=\"" + view
            + "\">back</a></p>");
    }

    protected void doHelp(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        response.setContentType("text/html");
        response.getWriter().println("<p class=\"hello-help\">Hello help: follow the links.</p>");
    }

    /**
     * Parameters: redirect (a URL, sent at once), name (greeted in the render parameter message),
     * mode and state (the next portlet mode and window state, e.g. mode=edit, state=maximized).
     */
    public void processAction(ActionRequest request, ActionResponse response)
        throws PortletException, IOException {
        String redirect = request.getParameter("redirect");
        // An empty redirect counts as absent, and processing goes on.
        if (redirect != null && redirect.length() > 0) {
            response.sendRedirect(redirect);
            // The portlet API forbids render parameters and mode or state changes after
            // sendRedirect, so the method stops here.
            return;
        }
        String name = request.getParameter("name");
        if (name != null) {
            response.setRenderParameter("message", "Hello, " + name);
        }
        String mode = request.getParameter("mode");
        if (mode != null) {
            // The mode name is taken as given, for example "edit". The container may reject a mode
            // the portlet does not support.
            response.setPortletMode(new PortletMode(mode));
        }
        String state = request.getParameter("state");
        if (state != null) {
            response.setWindowState(new WindowState(state));
        }
    }

    /**
     * Replaces only <, >, & and the double quote, so a<b&"c" gives a&lt;b&amp;&quot;c&quot;. Null
     * gives an empty string.
     */
    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;");
            else b.append(c);
        }
        return b.toString();
    }
}
