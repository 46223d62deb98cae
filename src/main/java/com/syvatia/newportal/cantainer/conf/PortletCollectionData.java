/*
 * Serializable wrapper around a single Vector of portlet names, stored and returned by reference
 * and null until set.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class PortletCollectionData implements Serializable {
    private Vector portletNames;
    public PortletCollectionData() {
        super();
    }

    public Vector getPortletNames() {
        return portletNames;
    }

    public void setPortletNames(Vector newPortletNames) {
        portletNames = newPortletNames;
    }

}
