/*
 * Contract for a serializable portal user that carries identity, contact and password data. It
 * also holds an anonymous flag, the last login time as a long and a locale. Roles and groups are
 * read as collections, and an admin test is offered. Free-form attributes are string values keyed
 * by name. UserManagerService.getUser returns this type.
 */
package com.syvatia.newportal.om;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

public interface User extends Serializable {

	public abstract void setLoginName(String loginName);

	public abstract String getLoginName();

	public abstract void setUserName(String userName);

	public abstract String getUserName();

	public abstract void setFirstName(String firstName);

	public abstract String getFirstName();

	public abstract void setLastName(String lastName);

	public abstract String getLastName();

	public abstract void setEmail(String email);

	public abstract String getEmail();

	public abstract String getPassword();

	public abstract void setPassword(String password);

	public abstract boolean isAnonymousUser();

	public abstract void setAnonymousUser(boolean anonymousUser);

	public abstract long getLastLoginTime();

	public abstract void setLastLoginTime(long lastLoginTime);
	
	public abstract Collection getRoles();
	
	public abstract Collection getGroups();
	
	public abstract boolean isAdmin();
	
	/**
	 * The Locale accessor pair is named setLocal and getLocal, and callers must use those names.
	 */
	public abstract void setLocal(Locale local);
	
	public abstract Locale getLocal();
	
	/**
	 * Sets a custom user attribute.
	 * 
	 * @param name
	 * @param value
	 */
	public abstract void setAttribute(String name, String value);

	/**
	 * Returns a custom user attribute.
	 * @param name
	 * @return
	 */
	public abstract String getAttribute(String name);
}
