/*
 * Serializable holder for an application's version, id and Vectors of security constraints, custom
 * modes and states, portlets and user attributes. Apart from plain accessors, getPortletData
 * searches the portlets Vector by name and casts each element it visits to PortletData.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class PortletAppData implements Serializable {
	private String version;
	private String id;
	private Vector securityConstraints;
	private Vector customPortletModes;
	private Vector portlets;
	private Vector customPortletStates;
	private Vector userAttributes;

	/**
	 * Linear scan in Vector order that returns the first element whose portlet name equals the
	 * argument, so with two entries named "a" the earlier one wins. A null portlets Vector, a null
	 * name or no match all give null, and an element that is not a PortletData throws
	 * ClassCastException.
	 */
	public PortletData getPortletData(String name) {
		if (portlets == null)
			return null;
		if (name == null)
			return null;
		Iterator it = portlets.iterator();
		while (it.hasNext()) {
			PortletData pd = (PortletData) it.next();
			// Calling equals on the argument means a portlet whose own name is null simply fails
			// to match instead of throwing NullPointerException.
			if (name.equals(pd.getPortletName())) {
				return pd;
			}
		}
		return null;
	}

	public Vector getCustomPortletModes() {
		return customPortletModes;
	}

	public Vector getCustomPortletStates() {
		return customPortletStates;
	}

	public String getId() {
		return id;
	}

	public Vector getPortlets() {
		return portlets;
	}

	public Vector getSecurityConstraints() {
		return securityConstraints;
	}

	public Vector getUserAttributes() {
		return userAttributes;
	}

	public String getVersion() {
		return version;
	}

	public void setCustomPortletModes(Vector newCustomPortletModes) {
		customPortletModes = newCustomPortletModes;
	}

	public void setCustomPortletStates(Vector newCustomPortletStates) {
		customPortletStates = newCustomPortletStates;
	}

	public void setId(String newId) {
		id = newId;
	}

	public void setPortlets(Vector newPortlets) {
		portlets = newPortlets;
	}

	public void setSecurityConstraints(Vector newSecurityConstraints) {
		securityConstraints = newSecurityConstraints;
	}

	public void setUserAttributes(Vector newUserAttributes) {
		userAttributes = newUserAttributes;
	}

	public void setVersion(String newVersion) {
		version = newVersion;
	}

}
