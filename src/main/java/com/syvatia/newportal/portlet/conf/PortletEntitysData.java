/*
 * The root object of portlets.xml: a version string and a Vector of PortletEntityData.
 * addPortletEntity sets the version to "1.0" when it builds a new one.
 */
package com.syvatia.newportal.portlet.conf;

import java.io.Serializable;
import java.util.Vector;

public class PortletEntitysData implements Serializable {
    private String version;
    /**
     * Null until set; the service methods check for null before iterating.
     */
    private Vector portlets;
    public PortletEntitysData() {
        super();
    }
    public Vector getPortlets() {
        return portlets;
    }
    public String getVersion() {
        return version;
    }
    public void setPortlets(Vector vector) {
        portlets = vector;
    }
    public void setVersion(String string) {
        version = string;
    }
}
