/*
 * Commons Pool factory for action-phase objects. makeObject builds a wrapper holding an
 * ActionRequestImpl, an ActionResponseImpl and a PortletSessionImpl around the shared
 * EMPTY_REQUEST, EMPTY_RESPONSE and EMPTY_SESSION instances. passivateObject, which the pool calls
 * when an object is returned, clears all three so the next borrower starts without the previous
 * request's state.
 */
package com.syvatia.newportal.cantainer.impl.pool;

import com.syvatia.newportal.cantainer.portlet.impl.ActionRequestImpl;
import com.syvatia.newportal.cantainer.portlet.impl.ActionResponseImpl;
import com.syvatia.newportal.cantainer.portlet.impl.PortletSessionImpl;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class PortletActionObjectsWrapperFactory extends
		BasePoolableObjectFactory {

	public Object makeObject() throws Exception {
		PortletActionObjectsWrapper portletActionObjectsWrapper =
		              new PortletActionObjectsWrapper();
		portletActionObjectsWrapper.setActionRequest(new ActionRequestImpl(EmptyRequest.EMPTY_REQUEST));
		portletActionObjectsWrapper.setActionResponse(new ActionResponseImpl(EmptyResponse.EMPTY_RESPONSE));
		portletActionObjectsWrapper.setPortletSession(new PortletSessionImpl(EmptySession.EMPTY_SESSION));
		return (portletActionObjectsWrapper);
	}

	/**
	 * The casts require the wrapper's parts to be the implementation classes makeObject put in,
	 * otherwise returning it throws ClassCastException.
	 */
	public void passivateObject(Object obj) throws Exception {
		PortletActionObjectsWrapper portletActionObjectsWrapper =
		              (PortletActionObjectsWrapper) obj;
		((ActionRequestImpl)portletActionObjectsWrapper.getActionRequest()).emptyActionRequest();
		((ActionResponseImpl)portletActionObjectsWrapper.getActionResponse()).emptyActionResponse();
		((PortletSessionImpl)portletActionObjectsWrapper.getPortletSession()).emptyPortletSession();
	}

}
