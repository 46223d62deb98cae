/*
 * Describes one table by name, with FieldInfo column entries and InitData rows kept in two
 * separate lists that grow only by appending, in call order; both getters hand back the backing
 * lists themselves.
 */
package com.syvatia.newportal.checkself.util;

import java.util.ArrayList;
import java.util.List;

public class TableInfo {
	private String tableName;
	private List fieldList = new ArrayList();
	private List initDataList = new ArrayList();
	
	public void addField(FieldInfo fieldInfo) {
		fieldList.add(fieldInfo);
	}
	public List getFieldList() {
		return fieldList;
	}
	public void addInitData(InitData initData) {
		initDataList.add(initData);
	}
	public List getInitDataList() {
		return initDataList;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getTableName() {
		return tableName;
	}
}
