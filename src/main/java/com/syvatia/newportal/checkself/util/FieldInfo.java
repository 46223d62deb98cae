/*
 * Pairs a field name with a type kept as a plain string; the type is stored as given and never
 * validated here.
 */
package com.syvatia.newportal.checkself.util;

public class FieldInfo {
	private String fieldName;
	private String fieldType;
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	public String getFieldType() {
		return fieldType;
	}
	
}
