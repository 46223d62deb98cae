/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. No server is contacted: answers come from the
 * directory file read by com.iplanet.standin.Directory.
 */
package com.iplanet.sso;

import com.iplanet.standin.Directory;

import java.io.IOException;
import java.security.Principal;

/**
 * Resolves token ids (what an iPlanetDirectoryPro cookie carries) to users of the directory. A
 * token stays valid while the directory still gives its id to the same user.
 */
public class SSOTokenManager {
	private static final SSOTokenManager instance = new SSOTokenManager();

	private SSOTokenManager() {
	}

	public static SSOTokenManager getInstance() throws SSOException {
		return instance;
	}

	/** @throws SSOException when no user of the directory holds this token id */
	public SSOToken createSSOToken(String tokenId) throws SSOException {
		Directory.Entry entry = directory().findUserByToken(tokenId);
		if (entry == null) {
			throw new SSOException("invalid session token: " + tokenId);
		}
		return new Token(tokenId, entry.getDN());
	}

	public boolean isValidToken(SSOToken token) {
		if (!(token instanceof Token)) {
			return false;
		}
		try {
			Token t = (Token) token;
			Directory.Entry entry = directory().findUserByToken(t.tokenId);
			return entry != null && entry.getDN().equals(t.dn);
		} catch (SSOException e) {
			return false;
		}
	}

	public void validateToken(SSOToken token) throws SSOException {
		if (!isValidToken(token)) {
			throw new SSOException("session token is not valid");
		}
	}

	private static Directory directory() throws SSOException {
		try {
			return Directory.get();
		} catch (IOException e) {
			throw new SSOException(e.getMessage());
		}
	}

	private static final class Token implements SSOToken {
		private final String tokenId;
		private final String dn;

		Token(String tokenId, String dn) {
			this.tokenId = tokenId;
			this.dn = dn;
		}

		public Principal getPrincipal() throws SSOException {
			instance.validateToken(this);
			return new Principal() {
				public String getName() {
					return dn;
				}
			};
		}
	}
}
