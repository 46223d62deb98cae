/*
 * Serializable holder pairing a portlet mode name, kept as a plain String, with a Vector of
 * descriptions. Both setters store exactly the reference given and the getters hand it back, with
 * no checks, copies or defaults other than null.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class CustomPortletModeData implements Serializable {
    /**
     * Null until setDescriptions is called; the same Vector is shared with the caller.
     */
    private Vector descriptions;
    private String portletMode;
    public CustomPortletModeData() {
        super();
    }

    public Vector getDescriptions() {
        return descriptions;
    }

    public String getPortletMode() {
        return portletMode;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setPortletMode(String newPortletMode) {
        portletMode = newPortletMode;
    }

}
