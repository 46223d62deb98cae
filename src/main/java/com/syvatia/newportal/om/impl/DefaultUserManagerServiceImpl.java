/*
 * Serves fixed, built-in data: getUser builds a new DefaultUser from any login name, and every
 * login name gets the same full lists of roles and groups.
 */
package com.syvatia.newportal.om.impl;

import com.syvatia.newportal.om.User;
import com.syvatia.newportal.om.UserManagerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultUserManagerServiceImpl implements UserManagerService {

  public User getUser(String loginName) {
    return new DefaultUser(loginName);
  }

  public Collection getRoles(String loginName) {
    return getAllRoles();
  }

  public Collection getGroups(String loginName) {
    return getAllGroups();
  }

  /**
   * Builds a fresh list of five roles on each call, each with its id equal to its name, so a
   * caller may change the list without affecting later calls.
   */
  public Collection getAllRoles() {
    List list = new ArrayList();
    list.add(new DefaultRole("admin"));
    list.add(new DefaultRole("user"));
    list.add(new DefaultRole("guest"));
    list.add(new DefaultRole("学生"));
    list.add(new DefaultRole("老师"));
    return list;
  }

  public Collection getAllGroups() {
    List l = new ArrayList();
    l.add(new DefaultGroup("admin"));
    l.add(new DefaultGroup("user"));
    l.add(new DefaultGroup("examplecorp"));
    l.add(new DefaultGroup("client"));
    l.add(new DefaultGroup("employee"));
    return l;
  }

}
