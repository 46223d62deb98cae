/*
 * Row callback that DbUtil.execute calls once per result row, cursor already positioned.
 */
package com.syvatia.newportal.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface HandleResultSet {

    void process(ResultSet rs) throws SQLException;

}
