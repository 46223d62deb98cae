/*
 * Holds string constants for the portlet container: a cache region name and the deployment
 * directory, which has the same value as Deployment.DEPLOYABLE_DIR.
 */
package com.syvatia.newportal.cantainer;

/**
 *Portlet容器使用的常量类。
 */
public class PortletContainerConstants {

    public final static String PORTLET_CACHE_REGION="PORTLET_CONTENT_CACHE_REGION";
	public final static String DEPLOY_DIR = "/portletapps";

}
