/*
 * Wraps an HTTP session in a new PortletSessionImpl scoped to the given portlet name; each call
 * builds a fresh wrapper object.
 */
package com.syvatia.newportal.cantainer.portlet;

import com.syvatia.newportal.cantainer.portlet.impl.PortletSessionImpl;

import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

public class SessionManipulator {

    public static PortletSession getPortalSession(
        HttpSession httpSession,
        String portletName,
        boolean create)
        throws PortletException {
        return new PortletSessionImpl(httpSession, portletName, create);

    }
    /**
     * Same as the three-argument form with create set to true.
     */
    public static PortletSession getPortalSession(
        HttpSession httpSession,
        String portletName)
        throws PortletException {
        return getPortalSession(httpSession, portletName, true);

    }
}
