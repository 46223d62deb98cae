/*
 * Serializable holder pairing one MIME type String with a Vector of portlet modes; both fields are
 * stored by reference and are null until set.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class SupportsData implements Serializable {
    private String mimeType;
    private Vector portletModes;
    public SupportsData() {
        super();
    }

    public String getMimeType() {
        return mimeType;
    }

    public Vector getPortletModes() {
        return portletModes;
    }

    public void setMimeType(String newMimeType) {
        mimeType = newMimeType;
    }

    public void setPortletModes(Vector newPortletModes) {
        portletModes = newPortletModes;
    }

}
