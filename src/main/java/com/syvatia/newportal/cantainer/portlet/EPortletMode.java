/*
 * Extra portlet modes, admin and config, defined beyond the standard view, edit and help modes.
 */
package com.syvatia.newportal.cantainer.portlet;

import javax.portlet.PortletMode;

public class EPortletMode {

    /**
     * 实际是支持的，但javax.portlet.PortletMode中未定义
     */
    public final static PortletMode ADMIN = new PortletMode("admin");
    public final static PortletMode CONFIG = new PortletMode("config");
}
