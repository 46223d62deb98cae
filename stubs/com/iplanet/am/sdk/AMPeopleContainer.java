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

/** A container of users: the organization or its ou=People entry. */
public class AMPeopleContainer {
	private final String dn;
	private final SSOToken token;

	AMPeopleContainer(String dn, SSOToken token) {
		this.dn = dn;
		this.token = token;
	}

	/**
	 * DNs of the users below this container whose uid matches the wildcard ('*' is any text):
	 * level 1 direct children, level 2 the whole subtree.
	 */
	public Set searchUsers(String wildcard, int level) throws AMException, SSOException {
		Directory directory = AMStoreConnection.directory(token);
		if (!directory.isOrgOrPeopleContainer(dn)) {
			throw new AMException("no such container entry: " + dn);
		}
		if (level != 1 && level != 2) {
			throw new AMException("unsupported search level: " + level);
		}
		return directory.searchUserDNs(dn, wildcard, level);
	}
}
