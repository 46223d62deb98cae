/*
 * Callback that DbUtil.execute calls for the first result row only, if there is one.
 */
package com.syvatia.newportal.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface HandleSingleResultSet {

    void process(ResultSet rs) throws SQLException;

}
