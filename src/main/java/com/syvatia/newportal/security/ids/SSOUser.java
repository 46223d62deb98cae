/*
 * Serializable holder for a user's identity fields, filled by the SSO service from directory
 * attributes and carrying the validated token. The token and the AMUser are transient, so a
 * deserialized copy loses them and attribute reads then return empty arrays.
 */
package com.syvatia.newportal.security.ids;

import com.iplanet.am.sdk.AMUser;
import com.iplanet.sso.SSOToken;

import java.util.Locale;
import java.util.Set;

public class SSOUser implements java.io.Serializable {

	private String userName = null;

	private String email = null;

	private String firstname = null;

	private String lastname = null;

	private String id = null;

	private Locale locale = null;

	/**
	 * Transient: dropped when the user is serialized, for example into a session.
	 */
	private transient SSOToken token = null;

	private transient AMUser amuser = null;

	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("\nuserName :").append(userName);
		out.append("\nemail    :").append(email);
		out.append("\nfirstname:").append(firstname);
		out.append("\nlastname :").append(lastname);
		out.append("\nid       :").append(id);
		return out.toString();
	}

	public SSOUser() {
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getId() {
		return id;
	}

	public String getLastname() {
		return lastname;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getUserName() {
		return userName;
	}

	public boolean matchPassword(String password) {
		return false;
	}

	/**
	 * @return Returns the token.
	 */
	public SSOToken getToken() {
		return token;
	}

	/**
	 * @param token
	 *            The token to set.
	 */
	public void setToken(SSOToken token) {
		this.token = token;
	}

	/**
	 * Gives an empty array when no AMUser is set or when reading the attribute throws, including
	 * when the directory returns no value set for that name.
	 */
	public String[] getAttributeArray(String attrName) {
		try {
			if (amuser != null) {
				Set set = amuser.getAttribute(attrName);
				String ret[] = new String[set.size()];
				set.toArray(ret);
				return ret;
			}
		} catch (Exception e) {
		}
		return new String[0];
	}

	/**
	 * The first value, in whatever order the attribute's set yields them, or null when there is
	 * none.
	 */
	public String getAttribute(String attrName) {
		String[] v = getAttributeArray(attrName);
		if (v.length > 0)
			return v[0];
		else
			return null;
	}

	public AMUser getAmuser() {
		return amuser;
	}

	public void setAmuser(AMUser amuser) {
		this.amuser = amuser;
	}
	/**
	 * Builds a new guest user on each call; userName stays null while id is "guest".
	 */
	static public SSOUser getGuest(){
		SSOUser user = new SSOUser();
		user.setId("guest");
		user.setFirstname("guest");
		user.setLastname("guest");
		user.setEmail("guest@mail.example");
		return user;
	}
}
