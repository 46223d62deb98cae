/*
 * Holds one portlet window's preferences in memory and writes them back through the
 * PortletPreferencesService. The constructor copies keys, value arrays and read-only flags from
 * PortletPreferencesData into two synchronized maps keyed by the same name. The setters and reset
 * consult the flag map before changing anything. store runs the configured PreferencesValidator,
 * if one is named, then saves each key not marked read-only under the window's portlet id and
 * login name.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletPreferencesService;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.conf.PortletPreferencesData;
import com.syvatia.newportal.cantainer.conf.PreferenceData;
import com.syvatia.newportal.services.ServicesManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

import org.apache.log4j.Category;

public class PortletPreferencesImpl implements PortletPreferences,
        Serializable {
    private static Category log = Category.getInstance(PortletPreferencesImpl.class);

	private String _portletId;
	private String _loginName;
	private Map _preferences; //Map<key, String[] values>
	private Map _modificationAttributes; //Map<key, Boolean readonly>
	private String _preferencesValidatorClassname;
    
	/**
	 * Constructor,用PortletPreferencesData初始化偏好设置
	 */
	public PortletPreferencesImpl(PortletWindow portletWindow, PortletPreferencesData pdata) {
		this._portletId = portletWindow.getPortletId();
		this._loginName = portletWindow.getLoginName();
		// Synchronized wrappers make each single get, put or remove atomic. Iterating over a key
		// set is not covered by that lock.
		_preferences = Collections.synchronizedMap(new HashMap());
		_modificationAttributes = Collections.synchronizedMap(new HashMap());
		this.init(pdata);
	}

	/**
	 * 初始化偏好设置
	 */
	private void init(PortletPreferencesData pdata) {
		// Null data leaves both maps empty and no validator set, so a later store saves an empty
		// set of preferences.
		if(pdata == null) return;
		this._preferencesValidatorClassname = pdata.getPreferencesValidator();
		Vector ps = pdata.getPreferences();
		
		if(ps==null||ps.size()<1){
		    return;
		}
		String key;
		String[] values;
		PreferenceData pd;
		
		for(Iterator it = ps.iterator();it.hasNext();){
		    pd = (PreferenceData)it.next();
		    key = pd.getKey();
		    values = pd.getValuesArray();
		    // Entries without a key are skipped. A duplicate key keeps the last entry's values and
		    // flag.
		    if(key == null) continue;
			this._preferences.put(key, values);
			this._modificationAttributes.put(key, new Boolean(pd.isReadOnly()));
		}
    }

    public boolean isReadOnly(String key) {
		// Keys with no flag, including keys first added by setValue, count as writable.
		Boolean b = (Boolean)_modificationAttributes.get(key);
		if(b != null){
			return b.booleanValue();
		}
		return false;
	}

	public String getValue(String key, String def) {
		String values[] = (String[])_preferences.get(key);
		if(values == null) return def;
		// An empty array is treated like a missing key: stored {} with def "x" returns "x".
		if(values.length == 0) return def;
		return values[0];
	}

	public String[] getValues(String key, String[] def) {
		String values[] = (String[])_preferences.get(key);
		if(values == null) return def;
		if(values.length == 0) return def;
		return values;
	}

	public void setValue(String key, String value) throws ReadOnlyException {
		// A null key is ignored rather than rejected.
		if(key == null) return;
		Boolean readOnly = (Boolean)_modificationAttributes.get(key);
		if(readOnly != null){
			if(readOnly.booleanValue()){
				throw new ReadOnlyException("key:"+key+" is not modifiable");
			}
		}
		// The value is wrapped in a one-element array so getValue and getValues read it the same
		// way. A null value becomes {null}, which getValue returns as null rather than def.
		String[] values = new String[1];
		values[0] = value;
		_preferences.put(key, values);
	}

	public void setValues(String key, String[] values) throws ReadOnlyException {
		if(key == null) return;
		Boolean readOnly = (Boolean)_modificationAttributes.get(key);
		if(readOnly != null){
			if(readOnly.booleanValue()){
				throw new ReadOnlyException("key:"+key+" is not modifiable");
			}
		}
		// The array is stored as given. A null or empty array makes later reads return the
		// caller's default.
		_preferences.put(key, values);
	}

	public Enumeration getNames() {
	    // The enumeration walks the live key set of the map, not a copy.
	    final Iterator iter = _preferences.keySet().iterator();
	    return new Enumeration(){
            public boolean hasMoreElements() { 
              return iter.hasNext(); 
            } 
            public Object nextElement() { 
              return iter.next(); 
            } 
	    };
	}
    
    public Map getMap(){
        // Returns the internal map itself, not a copy.
        return _preferences;
    }

    public void reset(String key) throws ReadOnlyException {
		Boolean readOnly = (Boolean)_modificationAttributes.get(key);
		if(readOnly != null){
			if(readOnly.booleanValue()){
				throw new ReadOnlyException("key:"+key+" is not modifiable");
			}
		}
		this._preferences.remove(key);
		// Dropping the flag as well means the key counts as writable after a reset.
		this._modificationAttributes.remove(key);
    }

    public void store() throws IOException, ValidatorException {
		if(_preferencesValidatorClassname != null){
			try {
				// The class is loaded by name with the thread context class loader, so it must be
				// visible to that loader. A fresh instance is created on every store.
				PreferencesValidator pv =
					(PreferencesValidator) Class
						.forName(_preferencesValidatorClassname, true, Thread.currentThread().getContextClassLoader())
						.newInstance();
				pv.validate(this);
			} catch (InstantiationException e) {
				// Loading failures become IOException carrying only the message. A
				// ValidatorException from validate propagates, and nothing is saved.
				throw new IOException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new IOException(e.getMessage());
			} catch (ClassNotFoundException e) {
				throw new IOException(e.getMessage());
			}
		}

		PortletPreferencesService pservice = (PortletPreferencesService) ServicesManager
				.getInstance()
				.getService(PortletPreferencesService.class);
		PortletPreferencesData ppd = new PortletPreferencesData();
		String name;
		String values[];
		Boolean ro;
		for(Iterator it = _preferences.keySet().iterator();it.hasNext();){
			name = (String) it.next();
			values = (String[]) _preferences.get(name);
			ro = (Boolean)_modificationAttributes.get(name);
			// A key with no flag is saved as writable.
			if(ro == null) ro = new Boolean(false);
			if(!ro.booleanValue()){
				// Read-only keys are left out, so the saved data holds only values the portlet may
				// change. Each entry is passed with the flag false.
				ppd.setParameter(name, values, false);
			}
		}
		// Saved under the portlet id and login name captured from the window at construction.
		pservice.store(this._portletId, this._loginName, ppd);
}

}
