/*
 * PortalException subtype that the user-manager methods declare for a missing user; each
 * constructor passes its message and cause unchanged to the parent.
 */
package com.syvatia.newportal.om;

import com.syvatia.newportal.util.PortalException;

public class UserNotFoundException extends PortalException {
	public UserNotFoundException(String msg) {
		super(msg);
	}
	public UserNotFoundException() {
		super();
	}
	public UserNotFoundException(Throwable cause) {
		super(cause);
	}
	public UserNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
