package com.syvatia.newportal.cantainer.portlet.taglib;

import javax.portlet.PortletConfig;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Interface for tags to access the RenderResponse object and the RenderRequest
 * from within the doStartTag and doEndTag methods.
 * 
 */
public interface IPortalTagSupport {

    /** Returns the RenderResponse.*/
    javax.portlet.RenderResponse getRenderResponse();
    
    /** Returns the RenderRequest.*/
    javax.portlet.RenderRequest getRenderRequest();
    
    /** Returns the associated PortletConfig. */
    PortletConfig getPortletConfig();
}
