/*
 * The contract for checking a request's login: an implementation reports failure by throwing
 * TimeoutException, UserNotFoundException or PortalException instead of returning a value.
 */
package com.syvatia.newportal.security;

import com.syvatia.newportal.om.UserNotFoundException;
import com.syvatia.newportal.util.PortalException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LoginCheck {
    public void check(HttpServletRequest request, HttpServletResponse response) throws TimeoutException,UserNotFoundException,PortalException;
    
}
