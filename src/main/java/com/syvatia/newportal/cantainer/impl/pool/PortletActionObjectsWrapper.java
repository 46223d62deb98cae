/*
 * A plain holder with no logic: each getter returns what its setter last stored, or null before
 * the first set. Setting one field leaves the other two unchanged.
 */
package com.syvatia.newportal.cantainer.impl.pool;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletSession;

/**
 * The action request, response and session that are pooled together as one set.
 */
public class PortletActionObjectsWrapper {
	public ActionRequest getActionRequest() {
		return actionRequest;
	}

	public ActionResponse getActionResponse() {
		return actionResponse;
	}

	public PortletSession getPortletSession() {
		return portletSession;
	}

	public void setActionRequest(ActionRequest actionRequest) {
		this.actionRequest = actionRequest;
	}

	public void setActionResponse(ActionResponse actionResponse) {
		this.actionResponse = actionResponse;
	}

	public void setPortletSession(PortletSession portletSession) {
		this.portletSession = portletSession;
	}

	/**
	 * The three fields are independent; nothing here ties the session to the request it is paired
	 * with.
	 */
	private ActionRequest actionRequest;
	private ActionResponse actionResponse;
	private PortletSession portletSession;
}
