/*
 * Serializable holder for one name/value pair of Strings plus a Vector of descriptions. Nothing
 * checks the name or value, so either may be null, and the Vector is stored by reference.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class InitParamData implements Serializable {
    private String name;
    private String value;
    private Vector descriptions;
    public InitParamData() {
        super();
    }

    public Vector getDescriptions() {
        return descriptions;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

}
