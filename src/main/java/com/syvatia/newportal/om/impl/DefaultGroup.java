/*
 * Holds a group's id, name, distinguished name and description as plain strings with getters and
 * setters. The one-argument constructor copies a single name into id, name and dn and sets an
 * empty description. The group has no hierarchy: getParent and getChildren always return null.
 */
package com.syvatia.newportal.om.impl;

import com.syvatia.newportal.om.Group;

import java.util.Collection;

public class DefaultGroup implements Group {
  private String _id;
  private String _name;
  private String _dn;
  private String _desc;

  /**
   * Every field is rendered, and a null one prints as the text null; for example new
   * DefaultGroup("x") gives [id=x],[name=x],[dn=x],[desc=].
   */
  public String toString(){
    StringBuffer out = new StringBuffer();
    out.append("[id=").append(_id).append("],");
    out.append("[name=").append(_name).append("],");
    out.append("[dn=").append(_dn).append("],");
    out.append("[desc=").append(_desc).append("]");
    return out.toString();
  }

  public DefaultGroup(){}

  public DefaultGroup(String name){
    this._id = name;
    this._name = name;
    this._dn = name;
    this._desc="";
  }

  public void setGroupId(String id) {
    _id = id;
  }

  public String getGroupId() {
    return _id;
  }

  public void setGroupName(String name) {
    _name = name;
  }

  public String getGroupName() {
    return _name;
  }

  public void setGroupDn(String dn) {
    _dn = dn;
  }

  public String getGroupDn() {
    return _dn;
  }

  public void setGroupDescription(String des) {
    _desc = des;
  }

  public String getGroupDescription() {
    return _desc;
  }

  public Group getParent() {
    return null;
  }

  public Collection getChildren() {
    return null;
  }
}
