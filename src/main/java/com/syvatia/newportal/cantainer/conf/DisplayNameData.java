/*
 * Serializable holder for a display name and its locale string, both plain Strings with no parsing
 * or validation; each field starts as null and its setter overwrites it unchecked.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;

public class DisplayNameData implements Serializable {
    private String displayName;
    private String localeString;

    public DisplayNameData() {
        super();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLocaleString() {
        return localeString;
    }

    public void setDisplayName(String newDisplayName) {
        displayName = newDisplayName;
    }

    public void setLocaleString(String newLocaleString) {
        localeString = newLocaleString;
    }

}
