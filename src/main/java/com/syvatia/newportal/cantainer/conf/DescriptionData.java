/*
 * Serializable holder for a description text and a locale kept as a plain String. Two accessor
 * pairs reach the locale: getLocaleString/setLocaleString and getLocaleString2/setLocaleString2
 * both read and write the single localeString field.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;

public class DescriptionData implements Serializable {
    private String description;
    private String localeString;
    public DescriptionData() {
        super();
    }

    public String getDescription() {
        return description;
    }
    public String getLocaleString() {
        return localeString;
    }


    /**
     * Same field as getLocaleString, so a value set through either setter is seen by both getters.
     */
    public String getLocaleString2() {
        return localeString;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public void setLocaleString(String newLocaleString) {
        localeString = newLocaleString;
    }


    public void setLocaleString2(String newLocaleString) {
        localeString = newLocaleString;
    }

}
