/*
 * Stores and queries portlet permission rows in a table of the "portal" database. Each row links a
 * type code, an object id, a channel id and an action id. Grant methods insert rows and revoke
 * methods delete rows that match all four columns, with object ids compared case-insensitively
 * through upper(). Query methods read back channel ids for one or many objects, or object ids for
 * a channel. Every statement runs through DbUtil.execute with an anonymous HandlePreparedStatement
 * that binds the parameters, so each query fills a final list captured by that callback. The only
 * shared state is the static logger and table name.
 */
package com.syvatia.newportal.security.def;

import com.syvatia.newportal.db.DatabaseProcessException;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.db.HandlePreparedStatement;
import com.syvatia.newportal.security.PortletAccessManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Category;

/**
 * 默认的支持访问管理和赋权的功能的类
 * type:  0:以用户为赋权对象
 * 1:以组为赋权对象
 * 2:以角色为赋权对象
 */
public class DBPortletAccessManagerImpl implements PortletAccessManager {
    /**
     * Shared by all instances; the debug output in the methods below shows guard outcomes and the
     * SQL text.
     */
    private static Category log = Category.getInstance(DBPortletAccessManagerImpl.class);
    /**
     * Concatenated into every SQL string below, so changing it retargets all inserts, deletes and
     * selects at once.
     */
    private static String ACCESS_TABLE = "t_portal_portletaccess";

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象
    public void addPermission(final String channelId, final String[] objects, final int action, final int type) {
        // Grants one action on one channel to each object in the array, all with the same type
        // code. A null channel, a null array or an empty array logs which case applied at debug
        // level and returns without touching the database.
        if (channelId == null || objects == null || objects.length < 1) {
            if (channelId == null) log.debug("channelId==null");
            if (objects == null) log.debug("objects==null");
            else if (objects.length < 1) log.debug("objects.length<1");
            return;
        }

        //build sql
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(ACCESS_TABLE);
        sql.append(" (typeid, objectid, channelid, actionid) values (?,?,?,?)");
        log.debug("sql:" + sql.toString());

        // Each non-null object gets its own DbUtil.execute call with a single insert; for example
        // {"u1", null, "u2"} runs two inserts. A thrown exception leaves the loop, so later
        // elements are not attempted.
        for (int k = 0; k < objects.length; k++) {
            if (objects[k] == null) continue;
            // A final copy is needed because the anonymous callback can only capture final locals,
            // and the loop index is not final.
            final String ostr = objects[k];
            try {
                DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                    public void process(PreparedStatement ps) throws SQLException {
                        ps.setInt(1, type);
                        ps.setString(2, ostr);
                        ps.setString(3, channelId);
                        ps.setInt(4, action);
                        ps.execute();
                    }
                });
            } catch (Exception e) {
                // Any exception, including runtime ones from DbUtil, is logged and rethrown
                // unchecked, so the caller sees the failure.
                log.error(e.getMessage(), e);
                throw new RuntimeException(e.getMessage(), e);
            }

        }

    }

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象
    public void addPermission_old(final String channelId, final String[] objects, final int action, final int type) {
        // Batched form of the per-object grant, with the same guard. All inserts share one
        // statement inside one callback and are sent with a single executeBatch.
        if (channelId == null || objects == null || objects.length < 1) {
            if (channelId == null) log.debug("channelId==null");
            if (objects == null) log.debug("objects==null");
            else if (objects.length < 1) log.debug("objects.length<1");
            return;
        }

        //build sql
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(ACCESS_TABLE);
        sql.append(" (typeid, objectid, channelid, actionid) values (?,?,?,?)");
        log.debug("sql:" + sql.toString());
        try {
            DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                public void process(PreparedStatement ps) throws SQLException {
                    // Null entries are skipped before addBatch, so the batch size equals the
                    // number of non-null objects.
                    for (int k = 0; k < objects.length; k++) {
                        if (objects[k] == null) continue;
                        ps.setInt(1, type);
                        ps.setString(2, objects[k]);
                        ps.setString(3, channelId);
                        ps.setInt(4, action);
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            });
        } catch (DatabaseProcessException e) {
            // Only DatabaseProcessException is caught here, and it is logged without being
            // rethrown, so the caller gets no signal; other exceptions propagate.
            log.error(e.getMessage(), e);
        }

    }

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象
    public void removePermission(final String channelId, final String[] objects, final int action, final int type) {
        // Revokes one action on one channel from each object. The delete matches type, channel and
        // action exactly and the object id ignoring case, so "Alice" also removes a row stored as
        // "ALICE". Null or empty input returns after a debug log.
        if (channelId == null || objects == null || objects.length < 1) {
            if (channelId == null) log.debug("channelId==null");
            if (objects == null) log.debug("objects==null");
            else if (objects.length < 1) log.debug("objects.length<1");
            return;
        }

        //build sql
        StringBuffer sql = new StringBuffer();
        sql.append("delete from ").append(ACCESS_TABLE);
        sql.append(" where typeid=? and upper(objectid)=upper(?) and channelid=? and actionid=?");

        log.debug("sql:" + sql.toString());
        // These inputs, null array entries included, are logged before any filtering takes place.
        log.debug("channelId:" + channelId);
        log.debug("action:" + action);
        log.debug("type:" + type);
        for (int k = 0; k < objects.length; k++) {
            log.debug("objects:" + objects[k]);
        }
        // Runs one delete per non-null object. A DatabaseProcessException aborts the remaining
        // deletes and surfaces as a RuntimeException.
        for (int k = 0; k < objects.length; k++) {
            if (objects[k] == null) continue;
            final String ostr = objects[k];
            try {
                DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                    public void process(PreparedStatement ps) throws SQLException {
                        ps.setInt(1, type);
                        ps.setString(2, ostr);
                        ps.setString(3, channelId);
                        ps.setInt(4, action);
                        ps.execute();
                    }
                });
            } catch (DatabaseProcessException e) {
                log.error(e.getMessage(), e);
                throw new RuntimeException(e.getMessage(), e);
            }


        }
    }

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象
    public void removePermission_old(final String channelId, final String[] objects, final int action, final int type) {
        // Batched form of the per-object revoke: one statement, one batch of deletes for the
        // non-null objects. A DatabaseProcessException is logged only.
        if (channelId == null || objects == null || objects.length < 1) {
            if (channelId == null) log.debug("channelId==null");
            if (objects == null) log.debug("objects==null");
            else if (objects.length < 1) log.debug("objects.length<1");
            return;
        }

        //build sql
        StringBuffer sql = new StringBuffer();
        sql.append("delete from ").append(ACCESS_TABLE);
        sql.append(" where typeid=? and upper(objectid)=upper(?) and channelid=? and actionid=?");

        log.debug("sql:" + sql.toString());
        log.debug("channelId:" + channelId);
        log.debug("action:" + action);
        log.debug("type:" + type);
        for (int k = 0; k < objects.length; k++) {
            log.debug("objects:" + objects[k]);
        }
        try {
            DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                public void process(PreparedStatement ps) throws SQLException {
                    for (int k = 0; k < objects.length; k++) {
                        if (objects[k] == null) continue;
                        ps.setInt(1, type);
                        ps.setString(2, objects[k]);
                        ps.setString(3, channelId);
                        ps.setInt(4, action);
                        ps.addBatch();
                    }

                    ps.executeBatch();
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(), e);
        }
    }


    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象
    public void addPermission(final String[] channelIds, final String object, final int action, final int type) {
        // Grants one action to one object across several channels in a single batch. Channel array
        // entries are not null-checked, so every element is bound as a channelid value. A null
        // object, a null array or an empty array returns after a debug log.
        if (object == null || channelIds == null || channelIds.length < 1) {
            if (object == null) {
                log.debug("object==null");
            }
            if (channelIds == null) log.debug("channelIds==null");
            else if (channelIds.length < 1) log.debug("channelIds.length<1");
            return;
        }

        //build sql
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(ACCESS_TABLE);
        sql.append(" (typeid, objectid, channelid, actionid) values (?,?,?,?)");

        try {
            DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                public void process(PreparedStatement ps) throws SQLException {
                    // The same statement is reused for every channel; all four parameters are set
                    // again before each addBatch.
                    for (int k = 0; k < channelIds.length; k++) {
                        ps.setInt(1, type);
                        ps.setString(2, object);
                        ps.setString(3, channelIds[k]);
                        ps.setInt(4, action);
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            });
        } catch (DatabaseProcessException e) {
            // Logged and rethrown unchecked, so a batch failure reaches the caller.
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象
    public void removePermission(final String[] channelIds, final String object, final int action, final int type) {
        // Revokes one action from one object across several channels in one batch of deletes. The
        // object id is matched ignoring case and each channel id is matched exactly. A null object
        // or an empty or null channel array returns early.
        if (object == null || channelIds == null || channelIds.length < 1) {
            if (object == null) {
                log.debug("object==null");
            }
            if (channelIds == null) log.debug("channelIds==null");
            else if (channelIds.length < 1) log.debug("channelIds.length<1");
            return;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("delete from ").append(ACCESS_TABLE);
        sql.append(" where typeid=? and upper(objectid)=upper(?) and channelid=? and actionid=?");

        try {
            DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                public void process(PreparedStatement ps) throws SQLException {
                    for (int k = 0; k < channelIds.length; k++) {
                        ps.setInt(1, type);
                        ps.setString(2, object);
                        ps.setString(3, channelIds[k]);
                        ps.setInt(4, action);
                        ps.addBatch();
                    }

                    ps.executeBatch();
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象
    //id:user/group/role id
    public Collection getChannels(final String id, final int action, final int type) {
        // Returns the channel ids where the given object, matched ignoring case, holds the action
        // under the given type. A DatabaseProcessException is logged and whatever the list holds
        // is returned, so the result is never null but can be partial or empty.
        StringBuffer sql = new StringBuffer();
        sql.append("select channelid from ").append(ACCESS_TABLE);
        sql.append(" where typeid=? and upper(objectid)=upper(?) and actionid=?");
        // The callback adds to this list and the method returns it, which is why it is final.
        final List list = new ArrayList();
        try {
            DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                public void process(PreparedStatement ps) throws SQLException {
                    ps.setInt(1, type);
                    ps.setString(2, id);
                    ps.setInt(3, action);
                    ResultSet rs = null;
                    try {
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            list.add(rs.getString("channelid"));
                        }
                    } finally {
                        // Closing in finally releases the result set even when reading a row
                        // throws.
                        DbUtil.close(rs);
                    }
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(), e);
        }
        return list;
    }


    /**
     * These three lookups differ only in the type constant passed on to getObjects.
     */
    public Collection getGroups(String channelId, int action) {
        return getObjects(channelId, action, GROUP_TYPE);
    }

    public Collection getUsers(String channelId, int action) {
        return getObjects(channelId, action, USER_TYPE);
    }

    public Collection getRoles(String channelId, int action) {
        return getObjects(channelId, action, ROLE_TYPE);
    }

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象 
    public Collection getObjects(final String channelId, final int action, final int type) {

        // Returns the object ids of the given type that hold the action on the channel. Unlike the
        // object-id lookups, the channel id is compared exactly. Database errors are logged and
        // the collected list is still returned.
        StringBuffer sql = new StringBuffer();
        sql.append("select objectid from ").append(ACCESS_TABLE);
        sql.append(" where typeid=? and channelid=? and actionid=?");
        final List list = new ArrayList();
        log.debug("channelId:" + channelId);
        log.debug("sql:" + sql.toString());
        try {
            DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                public void process(PreparedStatement ps) throws SQLException {
                    ps.setInt(1, type);
                    ps.setString(2, channelId);
                    ps.setInt(3, action);
                    ResultSet rs = null;
                    try {
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            list.add(rs.getString("objectid"));
                        }
                    } finally {
                        DbUtil.close(rs);
                    }
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(), e);
        }
        return list;
    }

    //type:  0:以用户为赋权对象
    //1:以组为赋权对象
    //2:以角色为赋权对象 
    //ids:user/group/role ids
    public Collection getChannels(final List ids, final int action, final int type) {
        // A null or empty id list returns an empty list with no query. Otherwise the IN clause
        // gets one upper(?) per id; for example, three ids give "in (upper(?),upper(?),upper(?))".
        StringBuffer sql = new StringBuffer();
        final List list = new ArrayList();
        if (ids == null || ids.size() < 1) {
            return list;
        }
        // build sql

        sql.append("select channelid from ").append(ACCESS_TABLE);
        // build in sql
        sql.append(" where typeid=? and actionid=? and upper(objectid) in (");
        // Captured by the callback so that the bind loop uses the same count as the placeholders
        // just built.
        final int idslen = ids.size();
        for (int i = 0; i < idslen; i++) {
            sql.append("upper(?)");
            if (i < idslen - 1) sql.append(",");
        }
        sql.append(")");
        log.debug(sql.toString());
        try {
            DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
                public void process(PreparedStatement ps) throws SQLException {
                    ps.setInt(1, type);
                    ps.setInt(2, action);

                    for (int i = 0; i < idslen; i++) {
                        // Ids start at parameter 3 because type and action take 1 and 2, so three
                        // ids bind 3 to 5. Each element is cast to String. A channel granted to
                        // several of the ids comes back once per matching row.
                        ps.setString(i + 3, (String) ids.get(i));
                    }
                    ResultSet rs = null;
                    try {
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            list.add(rs.getString("channelid"));
                        }
                    } finally {
                        DbUtil.close(rs);
                    }
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(), e);
        }
        return list;
    }


}
