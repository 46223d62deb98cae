package com.syvatia.newportal.security.ids;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Users and roles from the single sign-on directory. The role lists hold SSORole objects.
 */
public interface SSOSecurityService {

	/**
	 * The user signed in with the request's iPlanetDirectoryPro cookie, or null when there is none
	 * or its token is not valid.
	 */
	public SSOUser getUser(HttpServletRequest request);

	/** The directory user with this name, or null when there is none. */
	public SSOUser getUser(String username);

	public List getRoles(SSOUser user);

	/** The roles of the named user; empty for an unknown user. */
	public List getRoles(String username);

	/** Every role below the configured root group, plus user, guest and admin. */
	public List getRoles();

	public List getGroups(String username);

	public List getGroups();

	/** The values of a user attribute; empty for an unknown user or attribute. */
	public String[] getUserAttribute(String username, String attrName);
}
