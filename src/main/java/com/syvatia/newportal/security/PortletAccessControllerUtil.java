/*
 * A static entry point for permission checks. A login name that equals, ignoring case, the
 * "portal.administrator" parameter (default "portaladmin") is allowed every action on every
 * channel. Any other name is passed to the PortletAccessController registered with
 * ServicesManager. The two user overloads only pass the user's login name.
 */
package com.syvatia.newportal.security;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.services.ServicesManager;

public class PortletAccessControllerUtil {
  
    public static boolean checkPermission(String loginName,String channelID,int action) {
    	
    	// A null loginName makes equalsIgnoreCase return false, so such a call goes on to the
    	// controller.
    	if(Environment.getInstance().getParameter("portal.administrator","portaladmin").equalsIgnoreCase(loginName)){
    		return true;
    	}
    	
        // Looked up again on every call rather than cached here.
        PortletAccessController pac=(PortletAccessController)ServicesManager.getInstance().getService(PortletAccessController.class);
        return pac.checkPermission(loginName,channelID,action);
    }
    public static boolean checkPermission(LoginUser user,String channelID,int action) {
    	return checkPermission(user.getLoginName(),channelID,action);
    }
    public static boolean checkPermission(com.syvatia.newportal.om.User user,String channelID,int action) {
    	return checkPermission(user.getLoginName(),channelID,action);
    }
}
