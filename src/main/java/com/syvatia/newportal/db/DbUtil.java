/*
 * Runs one SQL string against a named data source inside a single transaction, handing the
 * statement or its results to a callback chosen by the handle's type. execute finds
 * DatabaseService through ServicesManager, opens a connection with auto-commit off, dispatches on
 * the handle, commits, and on SQLException rolls back and rethrows as DatabaseProcessException.
 * The close overloads run in finally blocks.
 */
package com.syvatia.newportal.db;

import com.syvatia.newportal.services.ServicesManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.log4j.Category;

public class DbUtil {

    private static final transient Category log = Category.getInstance(DbUtil.class);

    public DbUtil() {}

    /**
     * A null handle runs the SQL for side effects only. Interfaces are tested in the order shown,
     * so an object implementing several gets the first match, and an object implementing none runs
     * no statement while the empty transaction is still committed.
     */
    public static void execute(String dbname, String sql, Object handle)
            throws DatabaseProcessException {
        DatabaseService dservice = (DatabaseService) ServicesManager
                .getInstance().getService(DatabaseService.class);
        DataSource ds = null;
        try {
            ds = dservice.getDataSource(dbname);
        } catch (DataSourceNotFoundException e) {
            log.error(e.getMessage(), e);
            throw new DatabaseProcessException(e.getMessage(), e);
        }

        Connection con = null;

        try {

            con = ds.getConnection();
            // With auto-commit off, everything the callback runs, including extra work on the
            // connection given to HandlePreparedStatement2, commits or rolls back together.
            con.setAutoCommit(false);

            if (handle == null) {
                //表示不关心返回值
                Statement stmt = null;
                try {
                    stmt = con.createStatement();
                    stmt.execute(sql);
                } finally {
                    close(stmt);
                }
            } else if (handle instanceof HandleResultSet) {
                Statement stmt = null;
                ResultSet rs = null;
                try {
                    stmt = con.createStatement();
                    rs = stmt.executeQuery(sql);
                    // process is called once per row with the cursor already on it; a callback
                    // that advances rs itself makes this loop skip rows.
                    while (rs.next()) {
                        ((HandleResultSet) handle).process(rs);
                    }
                } finally {
                    close(rs);
                    close(stmt);
                }
            } else if (handle instanceof HandleSingleResultSet) {
                Statement stmt = null;
                ResultSet rs = null;
                try {
                    stmt = con.createStatement();
                    rs = stmt.executeQuery(sql);
                    // Only the first row is offered; an empty result calls nothing and later rows
                    // are ignored.
                    if (rs.next()) {
                        ((HandleSingleResultSet) handle).process(rs);
                    }
                } finally {
                    close(rs);
                    close(stmt);
                }
            } else if (handle instanceof HandlePreparedStatement) {
                PreparedStatement pstmt = null;
                try {
                    pstmt = con.prepareStatement(sql);
                    ((HandlePreparedStatement) handle).process(pstmt);
                } finally {
                    close(pstmt);
                }
            } else if (handle instanceof HandlePreparedStatement2) {
                PreparedStatement pstmt = null;
                try {
                    pstmt = con.prepareStatement(sql);
                    ((HandlePreparedStatement2) handle).process(pstmt, con);
                } finally {
                    close(pstmt);
                }
            }

            // A RuntimeException from a callback skips both commit and rollback, since only
            // SQLException is caught, and leaves through the finally close.
            con.commit();
        } catch (SQLException e) {
            try {
                if (con != null) {
                    // A rollback failure is logged but does not replace the original exception
                    // rethrown below.
                    con.rollback();
                }
            } catch (SQLException ex) {
                log.error(ex.getMessage(), ex);
            }
            log.error(e.getMessage(), e);
            throw new DatabaseProcessException(e.getMessage(), e);
        } finally {
            close(con);
        }
    }

    /**
     * Each close overload ignores null and swallows any exception from close, so cleanup in a
     * finally block cannot hide the exception being thrown.
     */
    public static void close(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Exception exception) {
        }
    }

    public static void close(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception exception) {
        }
    }

    public static void close(PreparedStatement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception exception) {
        }
    }

    public static void close(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception exception) {
        }
    }

}
