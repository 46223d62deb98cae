/*
 * Contract for looking up a DataSource by database name, plus the lifecycle methods inherited from
 * LifecycleService.
 */
package com.syvatia.newportal.db;

import com.syvatia.newportal.services.LifecycleService;

import javax.sql.DataSource;

public interface DatabaseService extends LifecycleService {

    public DataSource getDataSource(String dbname)
            throws DataSourceNotFoundException;
}
