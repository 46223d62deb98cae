/*
 * Signals that a database name has no registered data source; DatabaseServiceImpl.getDataSource
 * throws it, and DbUtil.execute wraps it in DatabaseProcessException.
 */
package com.syvatia.newportal.db;

import com.syvatia.newportal.util.PortalException;

public class DataSourceNotFoundException extends PortalException {

    public DataSourceNotFoundException(String message) {
        super(message);
    }

    public DataSourceNotFoundException() {
    }

    public DataSourceNotFoundException(Throwable throwable) {
        super(throwable);
    }

    public DataSourceNotFoundException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
