/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. No server is contacted: answers come from the
 * directory file read by com.iplanet.standin.Directory.
 */
package com.iplanet.sso;

import java.security.Principal;

/** A session token; tokens are made by SSOTokenManager. */
public interface SSOToken {
	/** The principal's name is the user's DN, uid=&lt;uid&gt;,ou=People,&lt;org&gt;. */
	Principal getPrincipal() throws SSOException;
}
