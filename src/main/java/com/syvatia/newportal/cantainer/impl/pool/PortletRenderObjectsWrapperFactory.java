/*
 * Commons Pool factory for render-phase objects. makeObject builds a wrapper holding a
 * RenderRequestImpl, a RenderResponseImpl and a PortletSessionImpl around the shared empty
 * request, response and session. passivateObject clears all three when the object is returned to
 * the pool, so rendered content and attributes do not reach the next borrower.
 */
package com.syvatia.newportal.cantainer.impl.pool;

import com.syvatia.newportal.cantainer.portlet.impl.PortletSessionImpl;
import com.syvatia.newportal.cantainer.portlet.impl.RenderRequestImpl;
import com.syvatia.newportal.cantainer.portlet.impl.RenderResponseImpl;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class PortletRenderObjectsWrapperFactory extends
		BasePoolableObjectFactory {

	public Object makeObject() throws Exception {
		PortletRenderObjectsWrapper portletObjectsWrapper =
		    new PortletRenderObjectsWrapper();
		portletObjectsWrapper.setRenderRequest(new RenderRequestImpl(EmptyRequest.EMPTY_REQUEST));
		portletObjectsWrapper.setRenderResponse(new RenderResponseImpl(EmptyResponse.EMPTY_RESPONSE));
		portletObjectsWrapper.setPortletSession(new PortletSessionImpl(EmptySession.EMPTY_SESSION));
		return (portletObjectsWrapper);
	}
	/**
	 * The parts must still be the implementation classes created in makeObject, or these casts
	 * throw ClassCastException.
	 */
	public void passivateObject(Object obj) throws Exception {
	    PortletRenderObjectsWrapper portletObjectsWrapper =
	                  (PortletRenderObjectsWrapper) obj;
	    ((RenderRequestImpl)portletObjectsWrapper.getRenderRequest()).emptyRenderRequest();
	    ((RenderResponseImpl)portletObjectsWrapper.getRenderResponse()).emptyPortletResponse();
	    ((PortletSessionImpl)portletObjectsWrapper.getPortletSession()).emptyPortletSession();
	}

}
