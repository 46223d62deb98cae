/*
 * Static shortcuts that fetch the UserManagerService from ServicesManager and delegate each call
 * to it, so callers need no reference to the service.
 */
package com.syvatia.newportal.om;

import com.syvatia.newportal.services.ServicesManager;

import java.util.Collection;

public class UserManagerServiceUtil {

    public static UserManagerService getUserManagerService() {
        // The service is registered under the UserManagerService interface class.
        return (UserManagerService) ServicesManager.getInstance().getService(
                UserManagerService.class);
    }
    
    
    /**
     * Each wrapper repeats the lookup through ServicesManager.getInstance() instead of caching the
     * service, so whatever is registered at call time answers.
     */
    public static User getUser(String authenticationid) {
        return getUserManagerService().getUser(authenticationid);
    }
    
    public static Collection getRoles(String authenticationid) {
        return getUserManagerService().getRoles(authenticationid);
    }
    
    public static Collection getGroups(String authenticationid) {
        return getUserManagerService().getGroups(authenticationid);
    }
    
    public static Collection getAllRoles() {
        return getUserManagerService().getAllRoles();
    }
    
    public static Collection getAllGroups() {
    	return getUserManagerService().getAllGroups();
    }
}
