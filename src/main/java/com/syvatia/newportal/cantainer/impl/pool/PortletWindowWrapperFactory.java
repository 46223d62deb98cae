/*
 * Commons Pool factory that creates PortletWindow objects and clears each one when it is returned
 * to the pool.
 */
package com.syvatia.newportal.cantainer.impl.pool;

import com.syvatia.newportal.cantainer.PortletWindow;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class PortletWindowWrapperFactory extends BasePoolableObjectFactory {

	public Object makeObject() {
		return(new PortletWindow());
	}
	/**
	 * emptyPortletWindow resets the window so the next borrower gets no user or portlet data from
	 * the previous one.
	 */
	public void passivateObject(Object obj) {
	    PortletWindow portletWindow=(PortletWindow)obj;
	    portletWindow.emptyPortletWindow();
	}

}
