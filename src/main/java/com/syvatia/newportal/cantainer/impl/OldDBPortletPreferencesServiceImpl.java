/*
 * Serves per-user portlet preferences by starting from the portlet entity's default preferences
 * and overlaying values stored as XML in a database table keyed by login name and channel id.
 * getPortletPreferences reads through a cache region and only on a miss builds defaults, fetches
 * the stored XML, unmarshals it through a Castor mapping file and caches the merged object. store
 * goes the other way: it marshals preference data with the same mapping and inserts or updates the
 * row depending on an existence check. Every database helper runs parameterized SQL on the
 * "portal" database through DbUtil.execute, with an anonymous callback that binds the parameters.
 */
package com.syvatia.newportal.cantainer.impl;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cache.CacheUtil;
import com.syvatia.newportal.cantainer.PortletPreferencesService;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.conf.PortletPreferencesData;
import com.syvatia.newportal.cantainer.conf.PreferenceData;
import com.syvatia.newportal.cantainer.portlet.impl.PortletPreferencesImpl;
import com.syvatia.newportal.db.DatabaseProcessException;
import com.syvatia.newportal.db.DatabaseService;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.db.HandlePreparedStatement;
import com.syvatia.newportal.util.CastorUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.ValidatorException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

public class OldDBPortletPreferencesServiceImpl implements PortletPreferencesService {
    private static Category log = Category.getInstance(OldDBPortletPreferencesServiceImpl.class);
    private static String PORTLET_PREFERENCES_CACHE_REGION = "PORTLET_PREFERENCES_CACHE";
    private static String PORTLET_PREFERENCES_TABLE = "T_portal_portlet_preferences";
    /**
     * Equals 1,800,000, which is thirty minutes when counted in milliseconds; it is handed to
     * CacheUtil.put as the expiry of each cached preferences object.
     */
    private static long _preferences_expire = 1000 * 60 * 30;

    public OldDBPortletPreferencesServiceImpl(DatabaseService dbService) {
    }


    public PortletPreferences getPortletPreferences(PortletWindow portletWindow, HttpServletRequest request) throws IOException,
        ValidatorException, PortletException {
        // The key joins session id, login name and portlet id with no separator, e.g. "S1" + "bob"
        // + "news" gives "S1bobnews"; because the session id is part of it, each session of the
        // same user builds and caches its own copy.
        String key = request.getSession().getId() + portletWindow.getLoginName() + portletWindow.getPortletId();
        PortletPreferences p = (PortletPreferences) CacheUtil.get(PORTLET_PREFERENCES_CACHE_REGION, key);
        if (p == null) {
            // Defaults come from the portlet entity's configured preferences, wrapped in a fresh
            // PortletPreferencesImpl on every cache miss.
            p = getPortletPreferencesFromConfig(portletWindow);
            if (p == null) {
                log.error("get " + portletWindow.getPortletId() + " PortletPreferences from config is null!");
                return null;
            }
            try {
                // Returns null when the user has no stored row, in which case the defaults are
                // used unchanged.
                String content = getConfigString(portletWindow.getLoginName(), portletWindow.getPortletId());
                if (content != null) {
                    // The mapping file is resolved under WEB-INF/conf of the application's real
                    // path on every miss.
                    PortletPreferencesData pps = (PortletPreferencesData) CastorUtil.getObjectFromXMLString(
                        Environment.getInstance().getRealPath() + "/WEB-INF/conf/portletpreferences-mapping.xml",
                        content);
                    if (pps != null) {
                        Vector vc = pps.getPreferences();
                        if (vc != null) {
                            Iterator it = vc.iterator();
                            while (it.hasNext()) {
                                PreferenceData pd = (PreferenceData) it.next();
                                String name = pd.getKey();
                                String[] values = pd.getValuesArray();
                                // Entries without a key are skipped; each named entry replaces the
                                // default values for that name, so if the stored XML repeats a key
                                // the later entry wins.
                                if (name == null) {
                                    continue;
                                }
                                p.setValues(name, values);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The result is cached even when no stored content was found, so users without a row
            // also get a cached copy of the defaults; store below writes only to the table, so a
            // cached object stays as it is until it expires.
            CacheUtil.put(PORTLET_PREFERENCES_CACHE_REGION, key, p, _preferences_expire);
        }
        return p;
    }

    /**
     * 获得默认的Preferences
     */
    private PortletPreferences getPortletPreferencesFromConfig(PortletWindow portletWindow) {
        // The window is passed alongside the entity's preference data so the implementation can
        // relate the values to that window.
        return new PortletPreferencesImpl(portletWindow,
            portletWindow.getPortletEntity().getPortletPreferences());
    }

    /**
     * id is used as the channel id and uid as the login name, matching the argument order passed
     * to addConfigString and modifyConfigString.
     */
    public void store(String id, String uid, PortletPreferencesData portletPreferencesData) throws IOException,
        ValidatorException {
        // Guest users are never persisted; the check ignores case, so "GUEST" is skipped too.
        if ("guest".equalsIgnoreCase(uid)) return;
        try {
            String content = CastorUtil.saveObjectToXMLString(
                Environment.getInstance().getRealPath() + "/WEB-INF/conf/portletpreferences-mapping.xml",
                portletPreferencesData);
            if (content == null) throw new IOException("portlet preferences is null!");
            // Choosing insert or update takes a separate SELECT first, so a save costs two
            // database round trips.
            if (!isExisted(uid, id))
                addConfigString(uid, id, content);
            else
                modifyConfigString(uid, id, content);
        } catch (Exception e) {
            // Every failure, including the IOException raised just above and database errors,
            // reaches the caller as an IOException carrying only the original message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 修改portletconfig
     */
    private void modifyConfigString(final String loginName, final String channelId, final String string)
        throws DatabaseProcessException {
        // A null content string is logged at debug level and nothing is written.
        if (string == null) {
            log.debug(channelId + "'s preferences is null!");
            return;
        }
        DbUtil.execute("portal", "update " + PORTLET_PREFERENCES_TABLE + " set content=? where channelid=? and loginname=?",
            new HandlePreparedStatement() {
                public void process(PreparedStatement preparedStatement) throws SQLException {
                    StringReader sr = new StringReader(string);
                    // The XML is bound as a character stream whose length is the string's char
                    // count, so the column receives the whole serialized text.
                    preparedStatement.setCharacterStream(1, sr, string.length());
                    preparedStatement.setString(2, channelId);
                    preparedStatement.setString(3, loginName);
                    // The row is matched on both channel id and login name; the update count is
                    // not read, so the call returns the same way whether or not a row matched.
                    preparedStatement.executeUpdate();
                }
            });
    }

    /**
     * 增加portletconfig
     */
    private void addConfigString(final String loginName, final String channelId, final String string)
        throws DatabaseProcessException {
        if (string == null) {
            log.debug(channelId + "'s config is null!");
            return;
        }
        // Inserts one row holding login name, channel id and the serialized XML; called only after
        // isExisted reported no row for this pair.
        DbUtil.execute(
            "portal",
            "insert into " + PORTLET_PREFERENCES_TABLE + " (loginname, channelid, content) values (?, ?, ?)",
            new HandlePreparedStatement() {
                public void process(PreparedStatement preparedStatement) throws SQLException {
                    preparedStatement.setString(1, loginName);
                    preparedStatement.setString(2, channelId);
                    StringReader sr = new StringReader(string);
                    preparedStatement.setCharacterStream(3, sr, string.length());
                    preparedStatement.execute();
                }
            });
    }

    /**
     * 获得portletConfig
     */
    private String getConfigString(final String loginName, final String channelId) throws DatabaseProcessException {
        // A final list carries the result out of the anonymous callback, since the callback can
        // only use final locals and cannot return a value.
        final List clist = new ArrayList();
        DbUtil.execute("portal", "select * from " + PORTLET_PREFERENCES_TABLE + " where loginname=? and channelid=?",
            new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, loginName);
                preparedStatement.setString(2, channelId);
                ResultSet resultSet = preparedStatement.executeQuery();
                try {
                    // Only the first matching row is read, and the result set is closed in finally
                    // whether or not reading succeeds.
                    if (resultSet.next()) {
                        clist.add(resultSet.getString("content"));
                    }
                } finally {
                    resultSet.close();
                }
            }
        });
        // No matching row yields null, which getPortletPreferences treats as "use defaults only".
        if (clist.size() < 1) return null;
        return (String) clist.get(0);
    }

    /**
     * 判断是否存在
     */
    private boolean isExisted(final String loginName, final String channelId) throws DatabaseProcessException {
        final List clist = new ArrayList();
        // Selects just the login name column, because only the presence of a row matters here.
        DbUtil.execute("portal", "select loginname from " + PORTLET_PREFERENCES_TABLE + " where loginname=? and channelid=?",
            new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, loginName);
                preparedStatement.setString(2, channelId);
                ResultSet resultSet = preparedStatement.executeQuery();
                try {
                    if (resultSet.next()) {
                        clist.add(resultSet.getString("loginname"));
                    }
                } finally {
                    resultSet.close();
                }
            }
        });
        // True exactly when at least one row matched the login name and channel id pair.
        if (clist.size() < 1) return false;
        return true;
    }
}
