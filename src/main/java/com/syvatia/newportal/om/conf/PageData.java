/*
 * Serializable page layout model with a name, description, position, controller name, and Vectors
 * of parameters, widths, portlets and sub-pages. getPortlets(x, z) keeps the portlets whose
 * position x matches and orders them top to bottom by y. getPortletData finds a portlet by name,
 * and getMaximizedPortletData finds the first one whose window state is MAXIMIZED. currentPage
 * picks either this page or one of its sub-pages through getCurrentPageData.
 */
package com.syvatia.newportal.om.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.portlet.WindowState;

public class PageData implements Serializable {
	
	/**
	 * Returns a new ArrayList, which is empty when portlets is null or has nothing in column x;
	 * every portlet must have a non-null position.
	 */
	public List getPortlets(final int x, int z){
		Vector ps = getPortlets();
		List list = new ArrayList();
		if(ps != null){
			Iterator it = ps.iterator();
			while(it.hasNext()){
				PortletData pdata = (PortletData) it.next();
				if(pdata.getPosition().getX() == x){
					list.add(pdata);
				}
			}
		}
		// Sorts ascending by y, so y values 3, 1, 2 come out as 1, 2, 3; Collections.sort is
		// stable, so portlets with equal y keep their stored order.
		Collections.sort(list,new Comparator() {
			public int compare(Object o1, Object o2) {
				int y1 = ((PortletData) o1).getPosition().getY();
				int y2 = ((PortletData) o2).getPosition().getY();
				return y1-y2;
			}
			public boolean equals(Object obj) {
				if(obj instanceof PortletData) {
					return true;
				} else {
					return false;
				}
			}
		});
		return list;
	}
	
	/**
	 * Linear, case-sensitive match on name; when names repeat the first match wins, and null
	 * covers a null name, no portlets or no match.
	 */
	public PortletData getPortletData(String portletName){
		if(portletName == null){
			return null;
		}
		if(portlets == null || portlets.size() < 1){
			return null;
		}
		Iterator it = portlets.iterator();
		while(it.hasNext()){
			PortletData pdata = (PortletData) it.next();
			if(portletName.equals(pdata.getName())){
				return pdata;
			}
		}
		return null;
	}
	
	/**
	 * Reports only the first maximized portlet in list order, even if several are maximized.
	 */
	public PortletData getMaximizedPortletData(){
		if(portlets == null || portlets.size() < 1){
			return null;
		}
		Iterator it = portlets.iterator();
		while(it.hasNext()){
			PortletData pdata = (PortletData) it.next();
			if(WindowState.MAXIMIZED.equals(pdata.getWindowState())){
				return pdata;
			}
		}
		return null;
	}
	
	public String getController() {
		return controller;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public Vector getParameters() {
		return parameters;
	}

	public Vector getPortlets() {
		return portlets;
	}

	public PositionData getPosition() {
		return position;
	}

	public Vector getWidths() {
		return widths;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParameters(Vector parameters) {
		this.parameters = parameters;
	}

	public void setPortlets(Vector portlets) {
		this.portlets = portlets;
	}

	public void setPosition(PositionData position) {
		this.position = position;
	}

	public void setWidths(Vector widths) {
		this.widths = widths;
	}
	
	private String name;
	private String description;
	private PositionData position;
	private String controller;
	private Vector parameters;
	private Vector widths;
	private Vector portlets;
	private Vector pages;
	/**
	 * Defaults to 0, so a fresh page resolves to itself in getCurrentPageData.
	 */
	private int currentPage  = 0;
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public Vector getPages() {
		return pages;
	}
	public void setPages(Vector pages) {
		this.pages = pages;
	}
	// currentPage 0 (or less) is this page itself, n > 0 is pages[n - 1]
	public PageData getCurrentPageData(){
		if(currentPage <= 0){
			return this;
		} else if(pages != null && pages.size() > currentPage - 1){
			return (PageData) pages.get(currentPage - 1);
		} else {
			return null;
		}
	}
}
