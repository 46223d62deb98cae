/*
 * Describes the portal to portlets. Properties are the servlet context's init parameters, reached
 * through the Environment singleton, and the supported modes and window states are fixed lists
 * built on first request.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.Environment;

import java.util.Enumeration;
import java.util.Vector;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import org.apache.log4j.Category;

public class PortalContextImpl implements PortalContext {
    static Category log = Category.getInstance(PortalContextImpl.class);


    static Vector supportedPortletModes;
    static Vector supportedWindowStates;
    public String getProperty(String name) {

        return Environment.getInstance().getServletContext().
            getInitParameter(name);
    }

    public Enumeration getPropertyNames() {

        return Environment.getInstance().getServletContext().
            getInitParameterNames();
    }

    /**
     * Built once into a static Vector shared by every instance. Each call returns a new
     * Enumeration over it, in the order view, edit, help.
     */
    public synchronized Enumeration getSupportedPortletModes() {
        if (supportedPortletModes == null) {
            supportedPortletModes = new Vector();
            supportedPortletModes.add(PortletMode.VIEW);
            supportedPortletModes.add(PortletMode.EDIT);
            supportedPortletModes.add(PortletMode.HELP);
        }
        return supportedPortletModes.elements();
    }

    /**
     * Same lazy build as the modes, returning maximized, normal, minimized in that order.
     */
    public synchronized Enumeration getSupportedWindowStates() {
        if (supportedWindowStates == null) {
            supportedWindowStates = new Vector();
            supportedWindowStates.add(WindowState.MAXIMIZED);
            supportedWindowStates.add(WindowState.NORMAL);
            supportedWindowStates.add(WindowState.MINIMIZED);
        }
        return supportedWindowStates.elements();
    }


    public String getPortalInfo() {
        return "Sample Web Suite";
    }

}
