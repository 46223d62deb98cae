/*
 * Action-phase portlet response that records the portlet's requested changes instead of writing
 * output. Window state, mode and redirect location go onto the PortletWindow, and render
 * parameters go into the map passed in, which PortletManipulator takes from the per-portlet
 * servlet request attribute. The parameter map is null after the one-argument constructor or after
 * emptyActionResponse. So fillActionResponse must run before any render-parameter setter, or the
 * setter throws NullPointerException.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletWindow;

import java.io.IOException;
import java.util.Map;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class ActionResponseImpl extends PortletResponseImpl
        implements ActionResponse {
    private static Category log =
        Category.getInstance(ActionResponseImpl.class);

    private Map _parameters;
    public ActionResponseImpl(
    		PortletWindow portlet,
            HttpServletRequest request,
            HttpServletResponse response,
            Map renderparameters) {
        super(portlet, request, response);
        this._parameters = renderparameters;

    }
    public ActionResponseImpl(HttpServletResponse response) {
        super(response);
    }

    public void fillActionResponse(
    		PortletWindow portletWindow,
            HttpServletRequest request,
            HttpServletResponse response,
            Map renderparameters) {
        super.fillPortletResponse(portletWindow, request, response);
        this._parameters = renderparameters;
    }

    public void emptyActionResponse() {
        super.emptyPortletResponse();
        this._parameters = null;
    }
    public void setWindowState(WindowState windowState)
            throws WindowStateException {
        super._portletWindow.setWindowState(windowState);
    }

    public void setPortletMode(PortletMode portletMode)
            throws PortletModeException {
        super._portletWindow.setPortletMode(portletMode);
    }

    /**
     * Merges rather than replaces: with key a stored and key b passed in, both remain afterwards,
     * and keys in the argument overwrite stored ones.
     */
    public void setRenderParameters(Map parameters) {
        _parameters.putAll(parameters);
    }

    /**
     * Replaces any existing values: with ["a"] stored, setting "b" stores ["b"]. A new array is
     * stored, so arrays handed out earlier are left as they were.
     */
    public void setRenderParameter(String key, String value) {
        String values[] = new String[1];
        values[0] = value;
        this._parameters.put(key, values);
    }
    /**
     * Stores the caller's array itself, so later changes to that array show in the render
     * parameters.
     */
    public void setRenderParameter(String key, String[] values) {
        this._parameters.put(key, values);
    }

    /**
     * Only records the location on the window; nothing is sent on the HTTP response here.
     */
    public void sendRedirect(String location) throws IOException {
        super._portletWindow.setSendRedirect(location);

    }

}
