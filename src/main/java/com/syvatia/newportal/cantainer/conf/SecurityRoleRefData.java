/*
 * Serializable holder for a role name, a role link and a Vector of descriptions. The name and link
 * are independent Strings that start as null; nothing here resolves the link or checks either
 * value.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class SecurityRoleRefData implements Serializable {
    private Vector descriptions;
    private String roleName;
    private String roleLink;
    public SecurityRoleRefData() {
        super();
    }

    public Vector getDescriptions() {
        return descriptions;
    }

    public String getRoleLink() {
        return roleLink;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setRoleLink(String newRoleLink) {
        roleLink = newRoleLink;
    }

    public void setRoleName(String newRoleName) {
        roleName = newRoleName;
    }

}
