/*
 * Like HandlePreparedStatement, but also gets the open connection, whose work shares DbUtil's
 * transaction.
 */
package com.syvatia.newportal.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface HandlePreparedStatement2 {

    void process(PreparedStatement pstmt, Connection con) throws SQLException;

}
