/*
 * Plugs render URLs into CreateUrlTag, whose doEndTag then decorates what createRenderURL returns.
 */
package com.syvatia.newportal.cantainer.portlet.taglib;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

/**
 * Implements the renderUrl tag.
 * 
 */
public class CreateRenderUrlTag extends CreateUrlTag {

    PortletURL createURL(RenderResponse res) {
        return res.createRenderURL();
    }

}
