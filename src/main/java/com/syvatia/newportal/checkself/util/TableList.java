/*
 * Collects TableInfo objects in insertion order; getTableList returns the backing list, not a
 * copy.
 */
package com.syvatia.newportal.checkself.util;

import java.util.ArrayList;
import java.util.List;

public class TableList {
	private List tableList = new ArrayList();
	
	public void addTable(TableInfo tableInfo) {
		tableList.add(tableInfo);
	}

	public List getTableList() {
		return tableList;
	}
}
