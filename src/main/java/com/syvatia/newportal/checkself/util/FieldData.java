/*
 * Holds one field's name and its string value as a plain mutable pair; nothing checks or converts
 * either value.
 */
package com.syvatia.newportal.checkself.util;

public class FieldData {
	private String fieldName;
	private String fieldValue;
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
	public String getFieldValue() {
		return fieldValue;
	}
}
