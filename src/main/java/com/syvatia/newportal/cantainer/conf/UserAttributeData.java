/*
 * Serializable holder for one attribute name and a Vector of descriptions, each null until its
 * setter runs and stored unchecked.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class UserAttributeData implements Serializable {
    private Vector descriptions;
    private String name;
    public UserAttributeData() {
        super();
    }

    public Vector getDescriptions() {
        return descriptions;
    }

    public String getName() {
        return name;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setName(String newName) {
        name = newName;
    }

}
