package com.syvatia.newportal.security.ids;

import com.syvatia.newportal.om.Role;

import java.util.Collection;

/**
 * A role taken from a directory group: id and name are the group's name. Roles sort by name.
 */
public class SSORole implements Role, Comparable {
	private String roleId;
	private String roleName;
	private String roleDescription;
	private String dn; // the group DN, lowercased and trimmed
	private String tdn; // the group DN as the directory gave it, lowercased

	public SSORole(String name) {
		this.roleId = name;
		this.roleName = name;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleDescription(String roleDescription) {
		this.roleDescription = roleDescription;
	}

	public String getRoleDescription() {
		return roleDescription;
	}

	/** Directory roles carry no user list. */
	public Collection getUsers() {
		return null;
	}

	public void setDN(String dn) {
		this.dn = dn;
	}

	public void setTdn(String tdn) {
		this.tdn = tdn;
	}

	/** By role name; a null name sorts first. */
	public int compareTo(Object o) {
		String other = ((SSORole) o).roleName;
		if (roleName == null) {
			return other == null ? 0 : -1;
		}
		return other == null ? 1 : roleName.compareTo(other);
	}

	public String toString() {
		return "[id=" + roleId + "],[name=" + roleName + "],[dn=" + dn + "]";
	}
}
