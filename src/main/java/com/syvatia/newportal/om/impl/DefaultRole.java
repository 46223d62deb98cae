/*
 * Holds a role's id, name and description as strings with getters and setters; getUsers returns
 * null, so no members are tracked.
 */
package com.syvatia.newportal.om.impl;

import com.syvatia.newportal.om.Role;

import java.util.Collection;

public class DefaultRole
    implements Role {
  private String _id;
  private String _name;
  private String _desc;

  /**
   * The description is left out of this text, so two roles that differ only in description print
   * alike.
   */
  public String toString() {
    StringBuffer out = new StringBuffer();
    out.append("[id=").append(_id).append("],");
    out.append("[name=").append(_name).append("]");
    return out.toString();
  }

  public DefaultRole() {
  }

  /**
   * The name doubles as the id, and the description stays null, whereas DefaultGroup's
   * one-argument constructor sets an empty one.
   */
  public DefaultRole(String name) {
    this._id = name;
    this._name = name;
  }

  public DefaultRole(String id, String name) {
    this._id = id;
    this._name = name;
  }

  public void setRoleId(String id) {
    _id = id;
  }

  public String getRoleId() {
    return _id;
  }

  public void setRoleName(String name) {
    _name = name;
  }

  public String getRoleName() {
    return _name;
  }

  public void setRoleDescription(String des) {
    _desc = des;
  }

  public String getRoleDescription() {
    return _desc;
  }

  public Collection getUsers(){
    return null;
  }
}
