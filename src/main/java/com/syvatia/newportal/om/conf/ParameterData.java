/*
 * Serializable name/value pair with a hidden flag; UserConfigData stores these in its parameters
 * Vector and searches them by name.
 */
package com.syvatia.newportal.om.conf;

import java.io.Serializable;

public class ParameterData implements Serializable {
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Reads the same field as isHidden, offered in the get-prefixed form as well.
	 */
	public boolean getHidden() {
		return hidden;
	}

	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private String name;
	private boolean hidden;
	private String value;
}
