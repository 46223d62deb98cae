/*
 * Serializable per-user portal configuration: version, skin, named parameters, the user's own
 * pages and a separate list of other pages. currentPage is signed: 0 and above index pages, while
 * -1, -2 and so on index otherPages at position |n| - 1. getCurrentPageData resolves that index
 * with fallbacks and may rewrite currentPage; getUserCurrentPageData looks only at pages.
 * getParameter and setParameter treat the parameters Vector as a map of ParameterData keyed by
 * name.
 */
package com.syvatia.newportal.om.conf;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class UserConfigData implements Serializable {
	private String version;
	private Vector parameters;
	private SkinData skin;
	private Vector pages;

	public UserConfigData() {
	}

	public Vector getPages() {
		return pages;
	}

	public Vector getParameters() {
		return parameters;
	}

	public SkinData getSkin() {
		return skin;
	}

	public String getVersion() {
		return version;
	}

	public void setPages(Vector pages) {
		this.pages = pages;
	}

	public void setParameters(Vector parameters) {
		this.parameters = parameters;
	}

	public void setSkin(SkinData skin) {
		this.skin = skin;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Starts at -1, which selects the first of otherPages.
	 */
	private int currentPage = -1;
	private Vector otherPages;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public PageData getCurrentPageData() {
		// 先看看不是指向other了
		if (currentPage < 0) {
			// For example, -1 maps to otherPages index 0 and -3 to index 2.
			int cp = Math.abs(currentPage) - 1;
			// 存在other的时候
			if (otherPages != null && otherPages.size() > cp) {
				return (PageData) otherPages.get(cp);
			}
			// 上面不存在cp，但是仍然存在other的话，就给第一个other
			else if (otherPages != null && otherPages.size() > 0) {

				return (PageData) otherPages.get(0);
			} else {
				// With no other pages to show, the index is reset to 0 so the pages checks below
				// handle it.
				currentPage = 0;
			}
		}

		// 如果存在pages，就直接返回
		if (pages != null && currentPage >= 0 && pages.size() > currentPage) {
			// An out-of-range index, such as 5 with two pages, falls back to pages.get(0) without
			// changing currentPage.
			return (PageData) pages.get(currentPage);
		} else if (pages != null && pages.size() > 0) {
			return (PageData) pages.get(0);
		} else if (otherPages != null && otherPages.size() > 0) {
			// Reached only when pages is null or empty, so the index is set to -1 to match the
			// other page returned.
			currentPage = -1;
			return (PageData) otherPages.get(0);
		} else {
			return null;
		}
	}

	// 与getCurrentPageData不同，不修改currentPage，也不返回other页
	public PageData getUserCurrentPageData() {
		// 如果存在pages，就直接返回
		if (pages != null && currentPage >= 0 && pages.size() > currentPage) {
			// A negative index does not match here and falls through to pages.get(0).
			return (PageData) pages.get(currentPage);
		} else if (pages != null && pages.size() > 0) {
			return (PageData) pages.get(0);
		} else {
			return null;
		}
	}

	public Vector getOtherPages() {
		return otherPages;
	}

	public void setOtherPages(Vector otherPages) {
		this.otherPages = otherPages;
	}
	/**
	 * Returns the value of the first parameter with exactly this name, or null when the list, the
	 * name or a match is missing.
	 */
	public String getParameter(String name) {
		if (this.parameters == null)
			return null;
		if (name == null)
			return null;
		Iterator it = this.parameters.iterator();
		while (it.hasNext()) {
			ParameterData param = (ParameterData) it.next();
			if (name.equals(param.getName())) {
				return param.getValue();
			}
		}
		return null;
	}

	/**
	 * Updates the first entry with this name in place or appends a new one, so names stay unique
	 * when set only through this method; a null name or value is ignored, although the Vector is
	 * still created.
	 */
	public void setParameter(String name, String value) {
		if(this.parameters == null) {
			this.parameters = new Vector();
		}
		if(name == null || value == null) {
			return;
		}
		Iterator it = this.parameters.iterator();
		while (it.hasNext()) {
			ParameterData param = (ParameterData) it.next();
			if (name.equals(param.getName())) {
				param.setValue(value);
				return;
			}
		}
		ParameterData param = new ParameterData();
		param.setName(name);
		param.setValue(value);
		this.parameters.add(param);
	}
}
