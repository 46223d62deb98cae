/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. No server is contacted: answers come from the
 * directory file read by com.iplanet.standin.Directory.
 */
package com.iplanet.am.sdk;

/** Thrown for an entry that is not in the directory or a directory that cannot be read. */
public class AMException extends Exception {
	public AMException(String message) {
		super(message);
	}
}
