/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. No server is contacted: answers come from the
 * directory file read by com.iplanet.standin.Directory.
 */
package com.sun.identity.authentication;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.iplanet.standin.Directory;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

/**
 * Login to an organization of the directory through the LDAP module: one round of a name and a
 * password callback. The status is SUCCESS when the name is a uid of the directory and the
 * password one of that user's userpassword values, FAILED otherwise.
 */
public class AuthContext {

	public static class IndexType {
		public static final IndexType MODULE_INSTANCE = new IndexType("moduleInstance");

		private final String name;

		private IndexType(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	public static class Status {
		public static final Status IN_PROGRESS = new Status();
		public static final Status SUCCESS = new Status();
		public static final Status FAILED = new Status();

		private Status() {
		}
	}

	private Status status = Status.IN_PROGRESS;
	private boolean loginStarted = false;
	private String tokenId = null;

	/** @throws LoginException when the organization is not the directory's */
	public AuthContext(String orgName) throws LoginException {
		Directory directory = directory();
		if (!Directory.normalize(orgName).equals(Directory.normalize(directory.getOrgDN()))) {
			throw new LoginException("unknown organization: " + orgName);
		}
	}

	/** Only the module instance LDAP is served. */
	public void login(IndexType indexType, String indexName) throws LoginException {
		if (indexType != IndexType.MODULE_INSTANCE || !"LDAP".equals(indexName)) {
			throw new LoginException("authentication module not available: " + indexType + " " + indexName);
		}
		loginStarted = true;
	}

	public boolean hasMoreRequirements() {
		return loginStarted && status == Status.IN_PROGRESS;
	}

	public Callback[] getRequirements() {
		if (!hasMoreRequirements()) {
			return null;
		}
		return new Callback[] { new NameCallback("User Name:"), new PasswordCallback("Password:", false) };
	}

	public void submitRequirements(Callback[] callbacks) {
		if (!hasMoreRequirements()) {
			throw new IllegalStateException("no login in progress");
		}
		String name = null;
		char[] password = null;
		for (int i = 0; callbacks != null && i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				name = ((NameCallback) callbacks[i]).getName();
			} else if (callbacks[i] instanceof PasswordCallback) {
				password = ((PasswordCallback) callbacks[i]).getPassword();
			}
		}
		status = Status.FAILED;
		try {
			Directory.Entry entry = directory().findUserByUid(name);
			if (entry != null && password != null
					&& entry.getAttribute("userpassword").contains(new String(password))) {
				tokenId = entry.getToken();
				status = Status.SUCCESS;
			}
		} catch (LoginException e) {
			// the directory cannot be read: the login fails
		}
	}

	public Status getStatus() {
		return status;
	}

	/** The signed-in user's token; only after a successful login. */
	public SSOToken getSSOToken() throws LoginException {
		if (status != Status.SUCCESS) {
			throw new LoginException("not signed in");
		}
		try {
			return SSOTokenManager.getInstance().createSSOToken(tokenId);
		} catch (SSOException e) {
			throw new LoginException(e.getMessage());
		}
	}

	private static Directory directory() throws LoginException {
		try {
			return Directory.get();
		} catch (IOException e) {
			throw new LoginException(e.getMessage());
		}
	}
}
