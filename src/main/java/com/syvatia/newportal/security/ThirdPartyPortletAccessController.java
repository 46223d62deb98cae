/*
 * Has the same permission-check signature as PortletAccessController but is a separate type.
 */
package com.syvatia.newportal.security;

public interface ThirdPartyPortletAccessController {
	public boolean checkPermission(String loginName,String id,int type) ;
	
	
}
