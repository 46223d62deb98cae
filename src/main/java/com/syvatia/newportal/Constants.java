/*
 * Holds shared configuration file paths, a request-attribute key, and tunable pool sizes and cache
 * lifetimes for the portal.
 */
package com.syvatia.newportal;

/**
 * 系统常量定义
 */

public class Constants {
	/**
	 * Paths are relative to the web application root; Environment.init prefixes them with the real
	 * path to open the log4j and portal property files.
	 */
	public static final String PORTAL_CONFIG = "/WEB-INF/conf/portal.properties";
	public static final String LOG4J_CONFIG = "/WEB-INF/conf/log4j.properties";
	public static final String SERVICES_CONFIG = "/WEB-INF/conf/services.properties";

	public static final String ACTION_PORTLET_WINDOW = "com.syvatia.newportal.taglib.Constants.ACTION_PORTLET_WINDOW";
	
    public static int PORTLET_WINDOW_POOL_SIZE = 400;
	public static int PORTLET_ACTION_OBJECTS_POOL_SIZE = 200;
	public static int PORTLET_RENDER_OBJECTS_POOL_SIZE = 200;
	public static int PORTLETURL_POOL_SIZE = 800;
	/**
	 * Cache times are in milliseconds: 30 * 60 * 1000 = 1,800,000, which is thirty minutes.
	 */
	public static int PORTLET_DEFAULT_CACHE_TIME = 30 * 60 * 1000;
	public static int SSO_USER_REGION_CACHE_TIME = 10 * 60 * 1000;
	public static int IDS_USER_GROUPS_CACHE_TIME = 20 * 60 * 1000;
    public static int IDS_ALL_REGION_CACHE_TIME = 20 * 60 * 1000;
	



}
