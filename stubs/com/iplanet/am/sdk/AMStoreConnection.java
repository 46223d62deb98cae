/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. No server is contacted: answers come from the
 * directory file read by com.iplanet.standin.Directory.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.iplanet.standin.Directory;

import java.io.IOException;

/**
 * Hands out directory objects by DN for the holder of a valid token. Like the real store, getting
 * an object does not check that the entry exists; reading from it does.
 */
public class AMStoreConnection {
	private final SSOToken token;

	public AMStoreConnection(SSOToken token) throws SSOException {
		SSOTokenManager.getInstance().validateToken(token);
		this.token = token;
	}

	public AMUser getUser(String dn) throws SSOException {
		SSOTokenManager.getInstance().validateToken(token);
		return new AMUser(dn, token);
	}

	public AMDynamicGroup getDynamicGroup(String dn) throws SSOException {
		SSOTokenManager.getInstance().validateToken(token);
		return new AMDynamicGroup(dn, token);
	}

	public AMPeopleContainer getPeopleContainer(String dn) throws SSOException {
		SSOTokenManager.getInstance().validateToken(token);
		return new AMPeopleContainer(dn, token);
	}

	/** The directory, for objects read with this token. */
	static Directory directory(SSOToken token) throws AMException, SSOException {
		SSOTokenManager.getInstance().validateToken(token);
		try {
			return Directory.get();
		} catch (IOException e) {
			throw new AMException(e.getMessage());
		}
	}
}
