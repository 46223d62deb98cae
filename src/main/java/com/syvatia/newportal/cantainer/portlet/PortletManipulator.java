/*
 * Builds the portlet request and response objects for one portlet window from the servlet request
 * and response, and fetches that window's preferences. The request-attribute and render-parameter
 * maps are not held here. They are stored as servlet request attributes keyed per portlet id, so
 * every request or response built for the same portlet during one servlet request gets the same
 * map objects. An action response built here therefore writes into the same map that a render
 * request built later in that servlet request is given.
 */
package com.syvatia.newportal.cantainer.portlet;

import com.syvatia.newportal.cantainer.PortletPreferencesService;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.portlet.impl.ActionRequestImpl;
import com.syvatia.newportal.cantainer.portlet.impl.ActionResponseImpl;
import com.syvatia.newportal.cantainer.portlet.impl.RenderRequestImpl;
import com.syvatia.newportal.cantainer.portlet.impl.RenderResponseImpl;
import com.syvatia.newportal.services.ServicesManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortletManipulator {
    /**
     * Prefix of the servlet request attribute that holds a portlet's request attributes; the
     * trailing dot separates it from the portlet id appended in getRequestAttributes.
     */
    final static String PORTLET_REQUEST_ATTRIBUTES_ID =
        "com.syvatia.newportal.cantainer.portlet.PORTLET_REQUEST_ATTRIBUTE_ID.";

    /**
     * Prefix for the render-parameter map. It differs from the attributes prefix, so the two maps
     * for one portlet never share a key.
     */
    final static String PORTLET_RENDER_PARAMETERS_ID =
        "com.syvatia.newportal.cantainer.portlet.PORTLET_RENDER_PARAMETERS_ID.";

    public final static String USER_PREFERENCE_SESSION_KEY =
        "com.syvatia.newportal.cantainer.portlet.UserPreference";

    public static RenderRequest getRenderRequest(
        PortletWindow portletWindow,
        HttpServletRequest request,
        PortletSession portletSession) {
        return new RenderRequestImpl(
                portletWindow,
                request,
                getRequestAttributes(request,  portletWindow.getPortletId()),
                getRenderParameters(request,  portletWindow.getPortletId()),
                portletSession);

    }

    public static Map getRequestAttributes(
    		HttpServletRequest request,
        String portletId) {
        // For portlet id "p1" the key is this prefix followed by "p1". The first call stores a new
        // empty map under that key, and later calls in the same servlet request return that same
        // map, so changes made through it last for the rest of the request.
        String strid = PORTLET_REQUEST_ATTRIBUTES_ID + portletId;
        Map atts = (Map) request.getAttribute(strid);
        if (atts == null) {
            atts = new HashMap();
            request.setAttribute(strid, atts);
        }
        return atts;
    }

    public static Map getRenderParameters(
    		HttpServletRequest request,
        String portletId) {
        // Same lazy create-and-store as getRequestAttributes, under the render-parameter prefix.
        // This map is handed to both the request objects and ActionResponseImpl, which writes into
        // it.
        String strid = PORTLET_RENDER_PARAMETERS_ID + portletId;
        Map atts = (Map) request.getAttribute(strid);
        if (atts == null) {
            atts = new HashMap();
            request.setAttribute(strid, atts);
        }
        return atts;
    }

    public static RenderResponse getRenderResponse(
        PortletWindow portletWindow,
        HttpServletRequest request,
        HttpServletResponse response) {
        return new RenderResponseImpl(portletWindow, request, response);
    }

    public static ActionRequest getActionRequest(
        PortletWindow portletWindow,
        HttpServletRequest request,
        PortletSession portletSession) {
        return new ActionRequestImpl(
                portletWindow,
                request,
                getRequestAttributes(request, portletWindow.getPortletId()),
                getRenderParameters(request,  portletWindow.getPortletId()),
                portletSession);
    }

    public static ActionResponse getActionResponse(
        PortletWindow portletWindow,
        HttpServletRequest request,
        HttpServletResponse response) {
        return new ActionResponseImpl(
                portletWindow,
                request,
                response,
                getRenderParameters(request, portletWindow.getPortletId()));
    }

    public static PortletPreferences getUserPreferences(
        PortletWindow portletWindow,
        HttpServletRequest request)
        throws
            ValidatorException,
            UnsupportedOperationException,
            IOException,
            PortletException {
        // Looked up on each call rather than cached; the cast assumes the service registered for
        // that class is a PortletPreferencesService.
        PortletPreferencesService pservice =
            (PortletPreferencesService) ServicesManager
                .getInstance()
                .getService(PortletPreferencesService.class);
        return pservice.getPortletPreferences(portletWindow, request);
    }

}
