/*
 * Holds a user's login name, display name, first and last name, email, password and locale in
 * fields with getters and setters. The one-argument constructor fills every name field from one
 * string and builds an email from it. Last login time, roles, groups, admin flag and attributes
 * are fixed: their setters ignore the input, and their getters return 0, null or false.
 */
package com.syvatia.newportal.om.impl;

import com.syvatia.newportal.om.User;

import java.util.Collection;
import java.util.Locale;

public class DefaultUser
    implements User {
  private String _loginName;
  private String _name;
  private String _fname;
  private String _lname;
  private String _email;
  private String _pass;
  private Locale _locale;

  /**
   * The password is left out of this text, and the locale prints as null until setLocal is called.
   */
  public String toString() {
    StringBuffer out = new StringBuffer();
    out.append("[loginName=").append(_loginName).append("],");
    out.append("[username=").append(_name).append("],");
    out.append("[firstname=").append(_fname).append("],");
    out.append("[lastname=").append(_lname).append("],");
    out.append("[email=").append(_email).append("],");
    out.append("[locale=").append(_locale).append("]");
    return out.toString();
  }

  public DefaultUser() {
  }

  public DefaultUser(String name) {
    this._loginName = name;
    this._name = name;
    this._fname = name;
    this._lname = name;
    // The email is the name followed by a fixed mail domain; a null name is appended as the text
    // null.
    this._email = new StringBuffer().append(name).append("@mail.example").toString();
    this._locale = null;
  }

  public void setLoginName(String name) {
    _loginName = name;
  }

  public String getLoginName() {
    return _loginName;
  }

  public void setUserName(String uname) {
    _name = uname;
  }

  public String getUserName() {
    return _name;
  }

  public void setFirstName(String fname) {
    _fname = fname;
  }

  public String getFirstName() {
    return _fname;
  }

  public void setLastName(String lname) {
    _lname = lname;
  }

  public String getLastName() {
    return _lname;
  }

  public void setEmail(String mail) {
    _email = mail;
  }

  public String getEmail() {
    return _email;
  }

  public String getPassword() {
    return _pass;
  }

  public void setPassword(String s) {
    _pass = s;
  }

  /**
   * Only a login name equal to guest, ignoring case, counts as anonymous, so GUEST does too; a
   * null login name gives false, and setAnonymousUser cannot change the result.
   */
  public boolean isAnonymousUser() {
    if ("guest".equalsIgnoreCase(_loginName)) {
      return true;
    }
    return false;
  }

  public void setAnonymousUser(boolean b) {
  }

  public long getLastLoginTime() {
    return 0;
  }

  public void setLastLoginTime(long t) {
  }

  public Collection getRoles() {
    return null;
  }

  public Collection getGroups() {
    return null;
  }

  public boolean isAdmin() {
    return false;
  }

  public void setLocal(Locale l) {
    this._locale = l;
  }

  public Locale getLocal() {
    return this._locale;
  }

  public void setAttribute(String name, String value) {
  }

  public String getAttribute(String name) {
    return null;
  }
}
