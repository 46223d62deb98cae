/*
 * Publishes the render request, render response and portlet config, fetched through
 * PortalTagSupport, as page-scope attributes named renderRequest, renderResponse and
 * portletConfig, so scriptlets can use them; the tag body is skipped.
 */
package com.syvatia.newportal.cantainer.portlet.taglib;

import javax.servlet.jsp.JspException;

/**
 * Exposes the PortletConfig and the RenderRequest and the RenderResponse objects
 * to the Jsp page.
 * 
 */
public class DefineObjectsTag extends PortalTagSupport {

    public static final String RENDER_REQUEST_VAR_NAME = "renderRequest";
    public static final String RENDER_RESPONSE_VAR_NAME = "renderResponse";
    public static final String PORTLET_CONFIG_VAR_NAME = "portletConfig";

    public int doStartTag() throws JspException {
        pageContext.setAttribute(RENDER_REQUEST_VAR_NAME, getRenderRequest());
        pageContext.setAttribute(RENDER_RESPONSE_VAR_NAME, getRenderResponse()); 
        pageContext.setAttribute(PORTLET_CONFIG_VAR_NAME, getPortletConfig());
        return SKIP_BODY;
    }

}
