/*
 * Keeps a Vector of PreferenceData entries keyed by name, plus a validator name. setParameter
 * inserts or replaces an entry, turning an array into a Vector first, and getParameter reads the
 * values back as an array; both create the Vector lazily. The validator has two accessor pairs
 * that share one field.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class PortletPreferencesData implements Serializable {
    private Vector preferences;
    private String preferencesValidator;
    /**
     * Copies the array into a new Vector in the same order; a null array stays null and is stored
     * as a null values Vector.
     */
    public void setParameter(String name ,String[] values, boolean readonly){
        Vector vs = null;
        if(values!=null){
            vs = new Vector();
            for(int i=0; i<values.length;i++){
                vs.add(values[i]);
            }
        }
        setParameter(name, vs, readonly);
    }
    
    /**
     * Returns without change for a null name. Otherwise the first entry with an equal key is
     * updated in place or a new entry is appended, so keys added only through this method stay
     * unique. The flag is stored as "true" or "false", both of which PreferenceData.isReadOnly
     * reads correctly.
     */
    public void setParameter(String name ,Vector values, boolean readonly){
        if(name==null)
            return;
        if(preferences==null)
            preferences = new Vector();
        Iterator it = preferences.iterator();
        PreferenceData pd = null;
        while(it.hasNext()){
            PreferenceData _pd = (PreferenceData)it.next();
            if(name.equals(_pd.getKey())){
                pd = _pd;
                break;
            }
        }
        if(pd==null){
            pd = new PreferenceData();
            preferences.add(pd);
        }
        pd.setKey(name);
        // The Vector is kept by reference, so later changes to the caller's Vector show up in the
        // preference.
        pd.setValues(values);
        pd.setReadOnlyString(readonly?"true":"false");
    }
    
    /**
     * Gives null for a null name, for no match, or for a match with null values; e.g. after
     * setParameter("k", new String[]{"a","b"}, false) it returns {"a","b"} as a fresh array.
     */
    public String[] getParameter(String name){
        if(name==null)
            return null;
        // Reading also creates the empty Vector, so getPreferences returns non-null after any call
        // with a non-null name.
        if(preferences==null)
            preferences = new Vector();
        Iterator it = preferences.iterator();
        while(it.hasNext()){
            PreferenceData _pd = (PreferenceData)it.next();
            if(name.equals(_pd.getKey())){
                return _pd.getValuesArray();
            }
        }
        return null;
    }
    
    public Vector getPreferences() {
        return preferences;
    }

    public String getPreferencesValidator() {
        return preferencesValidator;
    }

    /**
     * Reads the same field as getPreferencesValidator.
     */
    public String getPreferencesValidator2() {
        return preferencesValidator;
    }

    public void setPreferences(Vector newPreferences) {
        preferences = newPreferences;
    }

    public void setPreferencesValidator(String newPreferencesValidator) {
        preferencesValidator = newPreferencesValidator;
    }

    public void setPreferencesValidator2(String newPreferencesValidator) {
        preferencesValidator = newPreferencesValidator;
    }

}
