/*
 * Keeps data sources in a map keyed by database name, filled by init, which the constructor runs.
 * When portal.db.jndi is set, init looks the data source up through JNDI; otherwise it builds a
 * c3p0 pooled data source from the portal.db driver, url, credentials and pool settings. Either
 * way the result is stored under portal.db.dbname (default "portal"), and getDataSource serves
 * lookups from that map. Setup failures are only logged, so a failed init leaves the name
 * unregistered and each later lookup throws DataSourceNotFoundException.
 */
package com.syvatia.newportal.db;

import com.mchange.v2.c3p0.PoolBackedDataSourceFactory;
import com.syvatia.newportal.Environment;
import com.syvatia.newportal.util.StringUtil;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;

public class DatabaseServiceImpl implements DatabaseService {

    private final static transient Category log = Category.getInstance(DatabaseServiceImpl.class);

    /**
     * Hashtable rejects null keys, so getDataSource(null) throws NullPointerException from get
     * rather than DataSourceNotFoundException.
     */
    private Map dataSources = new Hashtable();

    /**
     * Set first thing in init, so isInit reports true even when no data source was registered.
     */
    private boolean isinit = false;

    // 数据源的jndi名称
    private String jndi = null;

    public DatabaseServiceImpl() {
        init();
    }

    /* (non-Javadoc)
     * @see com.syvatia.newportal.db.DatabaseService#getDataSource(java.lang.String)
     */
    public DataSource getDataSource(String dbname)
            throws DataSourceNotFoundException {
        DataSource ds = (DataSource) dataSources.get(dbname);
        if (ds == null) {
            throw new DataSourceNotFoundException("datasource " + dbname
                    + " not found!");
        }
        return ds;
    }

    /* (non-Javadoc)
     * @see com.syvatia.newportal.services.LifecycleService#init()
     */
    public void init() {
        isinit = true;

        String dbName = Environment.getInstance().getParameter("portal.db.dbname",
                "portal");

        log.info("init database '" + dbName + "'.");

        jndi = Environment.getInstance().getParameter("portal.db.jndi");

        // A configured JNDI name takes precedence: the method returns whether the lookup succeeds
        // or fails, so the driver and url settings are never read.
        if (jndi != null) {
            // 设置datasource
            try {
                InitialContext ic = new InitialContext();

                DataSource ds = (DataSource) ic.lookup(jndi);

                dataSources.put(dbName, ds);

                return;
            } catch (NamingException e) {
                log
                        .fatal("jndi not found!!!!!!!!!!!!!!!!");
                log.error(e.getMessage(), e);
                // Returning here leaves dbName unregistered; the pooled setup below is not a
                // fallback.
                return;
            }
        }

        // 获取 driver,url,username,password
        String driver = Environment.getInstance().getParameter(
                "portal.db.driver");
        String url = Environment.getInstance().getParameter(
                "portal.db.url");
        String username = Environment.getInstance().getParameter(
                "portal.db.username");
        String password = Environment.getInstance().getParameter(
                "portal.db.password", "");

        if (driver == null || url == null || username == null) {
            log.info("Db config error");
        }

        // The second argument of each StringUtil.parseInt call is the default for that setting,
        // e.g. a pool of 3 to 30 connections growing 4 at a time.
        int minPoolSize = StringUtil.parseInt(Environment.getInstance().getParameter(
                "portal.db.minPoolSize"), 3);
        int maxPoolSize = StringUtil.parseInt(Environment.getInstance().getParameter(
                "portal.db.maxPoolSize"), 30);
        int acquireIncrement = StringUtil.parseInt(Environment.getInstance().getParameter(
                "portal.db.acquireIncrement"), 4);
        int maxIdleTime = StringUtil.parseInt(Environment.getInstance().getParameter(
                "portal.db.maxIdleTime"), 5000);
        int maxStatements = StringUtil.parseInt(Environment.getInstance().getParameter(
                "portal.db.maxStatements"), 200);

        try {
            // The settings are passed positionally in this order; swapping two of the int
            // arguments silently changes pool behaviour.
            DataSource ds = PoolBackedDataSourceFactory
                    .createSerializable(driver, url, username, password,
                            minPoolSize, maxPoolSize, acquireIncrement,
                            maxIdleTime, maxStatements);

            dataSources.put(dbName, ds);
        } catch (SQLException e) {
            // A failed pool build is only logged, leaving dbName unregistered.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Nothing is released here; the registered DataSource stays in the map.
     */
    public void destroy() {
        //nothing to do
    }

    /* (non-Javadoc)
     * @see com.syvatia.newportal.services.LifecycleService#isInit()
     */
    public boolean isInit() {
        return isinit;
    }

}
