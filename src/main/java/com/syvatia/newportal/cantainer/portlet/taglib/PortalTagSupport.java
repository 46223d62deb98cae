/*
 * Gives every tag handler here access to the portlet objects for the current page. The page
 * request is cast to HttpServletRequest and passed to PortalRequestAttributeHelper, and each
 * getter does a fresh lookup with nothing cached on the tag. A request that is not an
 * HttpServletRequest fails with a ClassCastException.
 */
package com.syvatia.newportal.cantainer.portlet.taglib;

import com.syvatia.newportal.cantainer.portlet.PortalRequestAttributeHelper;

import javax.portlet.PortletConfig;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class for the tag handler classes in this tag library.
 * 
 */
public class PortalTagSupport extends TagSupport implements IPortalTagSupport {
    
    public javax.portlet.RenderResponse getRenderResponse() {
        return PortalRequestAttributeHelper.getRenderResponse((HttpServletRequest)super.pageContext.getRequest()); 
    }
    
    public RenderRequest getRenderRequest() {
        return PortalRequestAttributeHelper.getRenderRequest((HttpServletRequest)super.pageContext.getRequest()); 
    }

    public PortletConfig getPortletConfig() {
       return PortalRequestAttributeHelper.getPortletConfig((HttpServletRequest)super.pageContext.getRequest()); 
    }
    


}
