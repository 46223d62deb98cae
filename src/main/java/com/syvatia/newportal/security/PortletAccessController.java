/*
 * Decides whether a login name may perform an action code on an id.
 */
package com.syvatia.newportal.security;

public interface PortletAccessController {
	public boolean checkPermission(String loginName,String id,int type) ;
	
	
}
