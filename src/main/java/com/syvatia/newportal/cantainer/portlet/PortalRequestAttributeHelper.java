/*
 * Stores and fetches the portlet render request, the render response and the portlet config as
 * attributes of a servlet request. It uses the javax.portlet.request, javax.portlet.response and
 * javax.portlet.config keys, which the portlet specification uses for servlets and JSPs that a
 * portlet includes.
 */
package com.syvatia.newportal.cantainer.portlet;

import javax.portlet.PortletConfig;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

public class PortalRequestAttributeHelper {

    public static final String RENDER_RESPONSE_ATTRIBUTE_KEY = "javax.portlet.response";

    public static final String RENDER_REQUEST_ATTRIBUTE_KEY = "javax.portlet.request";

    public static final String PORTLET_CONFIG_ATTRIBUTE_KEY = "javax.portlet.config"; 

    /**
     * Returns null when the attribute is unset. An attribute of another type under the same key
     * causes a ClassCastException. The same holds for the other two getters.
     */
    public static RenderResponse getRenderResponse(HttpServletRequest req) {
        return (RenderResponse) req.getAttribute(RENDER_RESPONSE_ATTRIBUTE_KEY);
    }

    public static RenderRequest getRenderRequest(HttpServletRequest req) {
        return (RenderRequest) req.getAttribute(RENDER_REQUEST_ATTRIBUTE_KEY);
    }

    public static PortletConfig getPortletConfig(HttpServletRequest req) {
        return (PortletConfig) req.getAttribute(PORTLET_CONFIG_ATTRIBUTE_KEY);
    }

    public static void setRenderResponse(HttpServletRequest req, RenderResponse portRes) {
        req.setAttribute(RENDER_RESPONSE_ATTRIBUTE_KEY, portRes);
    }

    public static void setRenderRequest(HttpServletRequest req, RenderRequest portReq) {
        req.setAttribute(RENDER_REQUEST_ATTRIBUTE_KEY, portReq);
    }

    public static void setPortletConfig(HttpServletRequest req, PortletConfig config) {
        req.setAttribute(PORTLET_CONFIG_ATTRIBUTE_KEY, config);
    }

}
