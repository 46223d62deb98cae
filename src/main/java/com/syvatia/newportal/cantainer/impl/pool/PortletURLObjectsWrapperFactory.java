/*
 * Commons Pool factory that creates PortletURLImpl objects and clears each one through
 * emptyPortletURL when it goes back to the pool.
 */
package com.syvatia.newportal.cantainer.impl.pool;

import com.syvatia.newportal.cantainer.portlet.impl.PortletURLImpl;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class PortletURLObjectsWrapperFactory extends
		BasePoolableObjectFactory {

	public Object makeObject() throws Exception {
		return(new PortletURLImpl());
	}
	/**
	 * Clearing on return keeps the previous URL's state out of the next borrower's URL.
	 */
	public void passivateObject(Object obj) throws Exception {
	    PortletURLImpl portletUrlImpl = (PortletURLImpl) obj;
	    portletUrlImpl.emptyPortletURL();
	}

}
