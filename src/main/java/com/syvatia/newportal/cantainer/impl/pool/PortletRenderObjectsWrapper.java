/*
 * A plain holder with no logic: each getter returns the object its setter last stored, or null
 * before the first set. Setting one field leaves the other two as they were.
 */
package com.syvatia.newportal.cantainer.impl.pool;

import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * The render request, response and session that are pooled together as one set.
 */
public class PortletRenderObjectsWrapper {
	public RenderRequest getRenderRequest() {
		return renderRequest;
	}

	public RenderResponse getRenderResponse() {
		return renderResponse;
	}

	public PortletSession getPortletSession() {
		return portletSession;
	}

	public void setRenderRequest(RenderRequest renderRequest) {
		this.renderRequest = renderRequest;
	}

	public void setRenderResponse(RenderResponse renderResponse) {
		this.renderResponse = renderResponse;
	}

	public void setPortletSession(PortletSession portletSession) {
		this.portletSession = portletSession;
	}

	/**
	 * The fields are set independently; nothing here checks that the session belongs to the
	 * request.
	 */
	private RenderRequest renderRequest;
	private RenderResponse renderResponse;
	private PortletSession portletSession;
}
