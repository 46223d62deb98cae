/*
 * Checked exception that an Action's doAction throws when handling fails; each of its four
 * constructors passes the message and cause straight on to PortalException.
 */
package com.syvatia.newportal.action;

import com.syvatia.newportal.util.PortalException;

/**
 * 门户Action异常类
 */
public class ActionException extends PortalException {

    public ActionException(String msg) {
        super(msg);
    }

    public ActionException() {
        super();
    }

    public ActionException(Throwable e) {
        super(e);
    }

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
