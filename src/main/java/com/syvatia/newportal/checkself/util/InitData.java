/*
 * Groups FieldData entries under one name; addFieldData appends in call order, keeps duplicates,
 * and the getter returns the backing list itself.
 */
package com.syvatia.newportal.checkself.util;

import java.util.ArrayList;
import java.util.List;

public class InitData {
	private String initName;
	private List fieldDataList = new ArrayList();
	
	public void addFieldData(FieldData fieldData) {
		fieldDataList.add(fieldData);
	}
	public List getFieldDataList() {
		return fieldDataList;
	}
	public void setInitName(String initName) {
		this.initName = initName;
	}
	public String getInitName() {
		return initName;
	}
}
