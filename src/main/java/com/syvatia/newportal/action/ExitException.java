/*
 * Checked exception that an Action's doAction may throw alongside ActionException; like that
 * class, each constructor forwards the message and cause to PortalException.
 */
package com.syvatia.newportal.action;

import com.syvatia.newportal.util.PortalException;

/**
 * 门户Exit退出异常类
 */
public class ExitException extends PortalException {

    public ExitException(String msg) {
        super(msg);
    }

    public ExitException() {
        super();
    }

    public ExitException(Throwable e) {
        super(e);
    }

    public ExitException(String message, Throwable cause) {
        super(message, cause);
    }
}
