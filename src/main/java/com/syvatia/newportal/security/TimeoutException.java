/*
 * A PortalException subtype declared by LoginCheck.check; each of the four constructors passes its
 * message and cause straight through to PortalException.
 */
package com.syvatia.newportal.security;

import com.syvatia.newportal.util.PortalException;

public class TimeoutException extends PortalException {

    public TimeoutException(String msg)
    {
        super(msg);
    }

    public TimeoutException() {
    }

    public TimeoutException(Throwable e)
    {
        super(e);
    }

    public TimeoutException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
