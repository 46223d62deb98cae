/*
 * Receives the PreparedStatement that DbUtil.execute made from its SQL, inside DbUtil's
 * transaction.
 */
package com.syvatia.newportal.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface HandlePreparedStatement {

    void process(PreparedStatement pstmt) throws SQLException;
}
