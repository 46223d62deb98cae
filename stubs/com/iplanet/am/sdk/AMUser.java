/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. No server is contacted: answers come from the
 * directory file read by com.iplanet.standin.Directory.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.standin.Directory;

import java.util.Set;

/** A user entry, uid=&lt;uid&gt;,ou=People,&lt;org&gt;. */
public class AMUser {
	private final String dn;
	private final SSOToken token;

	AMUser(String dn, SSOToken token) {
		this.dn = dn;
		this.token = token;
	}

	/** The attribute's values; an empty set when the user has none. */
	public Set getAttribute(String name) throws AMException, SSOException {
		return entry().getAttribute(name);
	}

	/** DNs of the dynamic groups the user is in. */
	public Set getAssignableDynamicGroupDNs() throws AMException, SSOException {
		return entry().getGroupDNs();
	}

	private Directory.Entry entry() throws AMException, SSOException {
		Directory.Entry entry = AMStoreConnection.directory(token).findUserByDN(dn);
		if (entry == null) {
			throw new AMException("no such user entry: " + dn);
		}
		return entry;
	}
}
