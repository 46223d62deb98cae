/*
 * Lookup contract for a user and that user's roles and groups by authentication id, and for every
 * role and group the service knows.
 */
package com.syvatia.newportal.om;

import java.util.Collection;

public interface UserManagerService {

    public User getUser(String authenticationid);
    
    public Collection getRoles(String authenticationid);
    
    public Collection getGroups(String authenticationid);
    
    public Collection getAllRoles();
    
    public Collection getAllGroups();

}
