/*
 * VIEW prints the stored greeting and size and any error left by the last action, with a render
 * link to EDIT. EDIT prints a form that posts both values to processAction. processAction copies
 * them into the preferences, stores them and returns to VIEW whether or not the store succeeds.
 * When the validator rejects the store, its message comes back as the error render parameter.
 */
package example;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;

/**
 * Example portlet for preferences: VIEW shows "greeting" and "size" (defaults in portlet.xml),
 * EDIT posts new values, which SizeValidator checks when they are stored.
 */
public class PrefsPortlet extends GenericPortlet {

    protected void doView(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        response.setContentType("text/html");
        PortletPreferences prefs = request.getPreferences();
        PrintWriter out = response.getWriter();
        // getValue returns the default "" for a preference with no value, so an unset one prints
        // as empty.
        out.println("<div class=\"prefs\"><p>greeting: "
            + HelloPortlet.escape(prefs.getValue("greeting", "")) + ", size: "
            + HelloPortlet.escape(prefs.getValue("size", "")) + "</p>");
        // Set only by processAction after a failed store.
        String error = request.getParameter("error");
        if (error != null) {
            out.println("<p class=\"error\">" + HelloPortlet.escape(error) + "</p>");
        }
        PortletURL edit = response.createRenderURL();
        edit.setPortletMode(PortletMode.EDIT);
        out.println("<p><a href=\"" + edit + "\">edit</a></p></div>");
    }

    protected void doEdit(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        response.setContentType("text/html");
        PortletPreferences prefs = request.getPreferences();
        PortletURL action = response.createActionURL();
        // Values are escaped so that a quote in a stored greeting cannot end the value attribute
        // early.
        response.getWriter().println("<form method=\"post\" action=\"" + action + "\">"
            + "greeting <input name=\"greeting\" value=\""
            + HelloPortlet.escape(prefs.getValue("greeting", "")) + "\"/> "
            + "size <input name=\"size\" value=\""
            + HelloPortlet.escape(prefs.getValue("size", "")) + "\"/> "
            + "<input type=\"submit\" value=\"Save\"/></form>");
    }

    public void processAction(ActionRequest request, ActionResponse response)
        throws PortletException, IOException {
        PortletPreferences prefs = request.getPreferences();
        String[] names = {"greeting", "size"};
        for (int i = 0; i < names.length; i++) {
            String value = request.getParameter(names[i]);
            // Only submitted fields change; a field absent from the post keeps its stored value.
            if (value != null) {
                prefs.setValue(names[i], value);
            }
        }
        try {
            // store runs the validator and throws ValidatorException without keeping the new
            // values when validation fails.
            prefs.store();
            response.setPortletMode(PortletMode.VIEW);
        } catch (ValidatorException e) {
            // For size "abc" the message is "size must be a number: abc", which doView shows
            // escaped.
            response.setRenderParameter("error", e.getMessage());
            response.setPortletMode(PortletMode.VIEW);
        }
    }
}
