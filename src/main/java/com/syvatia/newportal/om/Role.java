/*
 * Contract for a serializable role record: an id, a name and a description, each with a getter and
 * a setter, plus read access to the collection of users holding the role.
 */
package com.syvatia.newportal.om;

import java.io.Serializable;
import java.util.Collection;

public interface Role extends Serializable {

	public abstract void setRoleId(String roleId);

	public abstract String getRoleId();

	public abstract void setRoleName(String roleName);

	public abstract String getRoleName();

	public abstract void setRoleDescription(String roleDescription);

	public abstract String getRoleDescription();
	
	public abstract Collection getUsers();

}
