/*
 * Serializable holder for one portlet's settings: id, name, class name, caching values, resource
 * bundle, and Vectors of display names, init params, descriptions, supports, locales and role
 * references, plus nested info and preferences objects. Each setter stores what it is given. Only
 * getDescription derives a value, taking it from the first entry in descriptions.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class PortletData implements Serializable {
	private String id;
	private String portletName;
	private Vector displayNames;
	private String className;

	/**
	 * Kept apart from expirationCache: neither setter updates the other field, so setting one
	 * leaves the other as it was.
	 */
	private String expirationCacheString;
	/**
	 * A primitive, so it reads 0 until set.
	 */
	private long expirationCache;
	private Vector initParams;
	private String resourceBundle;
	private Vector descriptions;
	private Vector supports;
	private Vector supportedLocales;
	private Vector securityRoleRefs;
	private PortletInfoData portletInfo;
	/**
	 * The instance passed in is the one returned, so edits made through it affect this portlet.
	 */
	private PortletPreferencesData portletPreferences;

	/**
	 * Gives "" when descriptions is null or empty, otherwise the text of element 0 only, which may
	 * itself be null; e.g. descriptions [d1, d2] yields d1.getDescription(). Element 0 must be a
	 * DescriptionData or a ClassCastException follows.
	 */
	public String getDescription() {
		if (descriptions == null || descriptions.size() < 1)
			return "";
		DescriptionData d = (DescriptionData) descriptions.get(0);
		return d.getDescription();
	}

	public String getClassName() {
		return className;
	}

	public Vector getDescriptions() {
		return descriptions;
	}

	public Vector getDisplayNames() {
		return displayNames;
	}

	public String getExpirationCacheString() {
		return expirationCacheString;
	}

	public String getId() {
		return id;
	}

	public Vector getInitParams() {
		return initParams;
	}

	public PortletInfoData getPortletInfo() {
		return portletInfo;
	}

	public String getPortletName() {
		return portletName;
	}

	public PortletPreferencesData getPortletPreferences() {
		return portletPreferences;
	}

	public String getResourceBundle() {
		return resourceBundle;
	}

	public Vector getSecurityRoleRefs() {
		return securityRoleRefs;
	}

	public Vector getSupportedLocales() {
		return supportedLocales;
	}

	public Vector getSupports() {
		return supports;
	}
	public void setClassName(String newClassName) {
		className = newClassName;
	}

	public void setDescriptions(Vector newDescriptions) {
		descriptions = newDescriptions;
	}

	public void setDisplayNames(Vector newDisplayNames) {
		displayNames = newDisplayNames;
	}

	public void setExpirationCacheString(String newExpirationCacheString) {
		expirationCacheString = newExpirationCacheString;
	}

	public void setId(String newId) {
		id = newId;
	}

	public void setInitParams(Vector newInitParams) {
		initParams = newInitParams;
	}

	public void setPortletInfo(PortletInfoData newPortletInfo) {
		portletInfo = newPortletInfo;
	}

	public void setPortletName(String newPortletName) {
		portletName = newPortletName;
	}

	public void setPortletPreferences(PortletPreferencesData newPortletPreferences) {
		portletPreferences = newPortletPreferences;
	}

	public void setResourceBundle(String newResourceBundle) {
		resourceBundle = newResourceBundle;
	}

	public void setSecurityRoleRefs(Vector newSecurityRoleRefs) {
		securityRoleRefs = newSecurityRoleRefs;
	}

	public void setSupportedLocales(Vector newSupportedLocales) {
		supportedLocales = newSupportedLocales;
	}

	public void setSupports(Vector newSupports) {
		supports = newSupports;
	}

	public long getExpirationCache() {
		return expirationCache;
	}

	public void setExpirationCache(long newExpirationCache) {
		expirationCache = newExpirationCache;
	}

}
