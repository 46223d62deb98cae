/*
 * Portal exception thrown when a portlet package's configuration cannot be loaded, its class
 * loader cannot be built, or a portlet cannot be created; each constructor forwards to the
 * matching PortalException constructor.
 */
package com.syvatia.newportal.cantainer;

import com.syvatia.newportal.util.PortalException;

public class PortletInitException extends PortalException {

    public PortletInitException(String msg) {
        super(msg);
    }

    public PortletInitException() {
        super();
    }

    public PortletInitException(Throwable e) {
        super(e);
    }

    public PortletInitException(String message,Throwable cause) {
        super(message,cause);
    }
}
