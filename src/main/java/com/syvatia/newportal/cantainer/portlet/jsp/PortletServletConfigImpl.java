/*
 * Adapts a portlet application's configuration into a ServletConfig, so a servlet running inside
 * the portlet can be initialized. The servlet name and init parameters come from the application's
 * PortletConfig, and the context from its servlet context.
 */
package com.syvatia.newportal.cantainer.portlet.jsp;

import com.syvatia.newportal.cantainer.portlet.PortletApp;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Category;

public class PortletServletConfigImpl implements ServletConfig {

    private static Category log = Category.getInstance(PortletServletConfigImpl.class.getName());

    private PortletApp _portletApp;

    public PortletServletConfigImpl(PortletApp portletApp) {
        this._portletApp = portletApp;
    }

    /**
     * The servlet takes the portlet's own name, so log output and lookups by servlet name follow
     * the portlet.
     */
    public String getServletName() {
        return this._portletApp.getPortletConfig().getPortletName();
    }

    public ServletContext getServletContext() {
        return this._portletApp.getServletContext();
    }

    public String getInitParameter(String name) {
        return this._portletApp.getPortletConfig().getInitParameter(name);
    }

    public Enumeration getInitParameterNames() {
        return this._portletApp.getPortletConfig().getInitParameterNames();
    }

}
