package com.syvatia.newportal.db;

import com.syvatia.newportal.util.PortalException;

/**
 * Wraps a SQLException raised while DbUtil runs a statement, after the rollback attempt, or the
 * DataSourceNotFoundException for a database name with no data source.
 */
public class DatabaseProcessException extends PortalException {

    public DatabaseProcessException(String message) {
        super(message);
    }

    public DatabaseProcessException() {
    }

    public DatabaseProcessException(Throwable throwable) {
        super(throwable);
    }

    public DatabaseProcessException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
