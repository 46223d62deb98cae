/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. No server is contacted: answers come from the
 * directory file read by com.iplanet.standin.Directory.
 */
package com.iplanet.sso;

/** Thrown for a token that is unknown or no longer valid, or when the directory cannot be read. */
public class SSOException extends Exception {
	public SSOException(String message) {
		super(message);
	}
}
