/*
 * Serializable pair of an int z and a string value, with an empty constructor for setter-based
 * filling and one that sets both fields.
 */
package com.syvatia.newportal.om.conf;

import java.io.Serializable;

public class WidthData implements Serializable {
	public WidthData(){
	}
	
	public WidthData(int z, String value){
		this.z = z;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

	public int getZ() {
		return z;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setZ(int z) {
		this.z = z;
	}

	private int z;
	private String value;
}
