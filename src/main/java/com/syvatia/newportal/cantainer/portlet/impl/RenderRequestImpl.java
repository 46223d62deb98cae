/*
 * Render-phase request that adds nothing beyond PortletRequestImpl. Both constructors pass their
 * arguments to the parent, and fillRenderRequest and emptyRenderRequest forward to the parent's
 * fill and empty methods so that one instance can be set up and reset again for reuse.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletWindow;

import java.util.Map;

import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * RenderRequest的默认实现
 */
public class RenderRequestImpl extends PortletRequestImpl implements RenderRequest {

	public RenderRequestImpl(
		PortletWindow portletWindow,
		HttpServletRequest httpRequest,
		Map attributes,
		Map parameters,
		PortletSession portletSession) {
		super(portletWindow, httpRequest, attributes, parameters, portletSession);
	}
	
	/**
	 * Wraps only the HTTP request; window, attributes, parameters and session come later through
	 * fillRenderRequest.
	 */
	public RenderRequestImpl(HttpServletRequest request) {
        super(request);
    }

    public void fillRenderRequest(PortletWindow portletWindow, HttpServletRequest request, Map attributes, Map parameters, PortletSession portletSession){
	      super.fillPortletRequest(portletWindow, request, attributes, parameters, portletSession);
	}
	
    /**
     * Resetting goes through the parent's emptyPortletRequest.
     */
    public void emptyRenderRequest(){
        super.emptyPortletRequest();
    }
}
