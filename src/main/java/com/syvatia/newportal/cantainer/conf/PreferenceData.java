/*
 * Serializable record of one preference: a key, a values Vector, descriptions, and read-only and
 * modifiable flags kept as Strings. isReadOnly interprets the read-only String, and getValuesArray
 * turns the values into a String array.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class PreferenceData implements Serializable {
    private String key;
    private Vector values;
    private String readOnlyString;
    private String modifiableString;
    private Vector descriptions;
    /**
     * Case-insensitive match against yes, true, t and y; e.g. "TRUE" or "Y" give true, while null,
     * "no" or "1" give false. modifiableString plays no part.
     */
    public boolean isReadOnly(){
        if("yes".equalsIgnoreCase(readOnlyString))
            return true;
        if("true".equalsIgnoreCase(readOnlyString))
            return true;
        if("t".equalsIgnoreCase(readOnlyString))
            return true;
        if("y".equalsIgnoreCase(readOnlyString))
            return true;
        return false;
    }
    
    /**
     * Returns null when no values were set, else a new array in Vector order; an element that is
     * not a String makes toArray throw ArrayStoreException.
     */
    public String[] getValuesArray(){
        if(values==null)
            return null;
        return (String[])values.toArray(new String[values.size()]);
    }
    public Vector getDescriptions() {
        return descriptions;
    }

    public String getKey() {
        return key;
    }

    public String getModifiableString() {
        return modifiableString;
    }

    public String getReadOnlyString() {
        return readOnlyString;
    }

    public Vector getValues() {
        return values;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setKey(String newKey) {
        key = newKey;
    }

    public void setModifiableString(String newModifiableString) {
        modifiableString = newModifiableString;
    }

    public void setReadOnlyString(String newReadOnlyString) {
        readOnlyString = newReadOnlyString;
    }

    public void setValues(Vector newValues) {
        values = newValues;
    }

}
