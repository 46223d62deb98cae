/*
 * Serializable holder pairing a window state name, kept as a plain String, with a Vector of
 * descriptions. The setters store the given reference unchecked and the getters return it.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class CustomWindowStateData implements Serializable {
    /**
     * Null until set; a caller that changes the returned Vector changes this object's contents.
     */
    private Vector descriptions;
    private String windowState;

    public CustomWindowStateData() {
        super();
    }

    public Vector getDescriptions() {
        return descriptions;
    }

    public String getWindowState() {
        return windowState;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setWindowState(String newWindowState) {
        windowState = newWindowState;
    }

}
