/*
 * Loads and saves per-user portlet preferences, storing each user's values as an XML string in one
 * database row per login name and channel id. getPortletPreferences first checks a shared cache
 * keyed by session, login and portlet. On a miss it builds the portlet's configured defaults, lays
 * the stored values parsed through the Castor mapping file over them, and caches the result. store
 * turns submitted data back into XML and either inserts or updates the row, choosing by a prior
 * existence query. The read path never writes to the database, and the write path never touches
 * the cache.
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

public class DB2PortletPreferencesServiceImpl implements PortletPreferencesService {
    private static final Category log = Category
            .getInstance(DB2PortletPreferencesServiceImpl.class);

    /**
     * Cache region that getPortletPreferences uses for both its lookup and its put.
     */
    private static String PORTLET_PREFERENCES_CACHE_REGION = "PORTLET_PREFERENCES_CACHE";

    private static String PORTLET_PREFERENCES_TABLE = "T_portal_portlet_preferences";

    /**
     * 1000*60*30 evaluates to 1,800,000; this value is passed as the expiry with every
     * CacheUtil.put of a preferences object.
     */
    private static long _preferences_expire = 1000 * 60 * 30; //30분

    public DB2PortletPreferencesServiceImpl(DatabaseService dbService) {


    }

    public PortletPreferences getPortletPreferences(PortletWindow portletWindow, HttpServletRequest request) throws IOException, ValidatorException, PortletException {
        // The three strings are joined with no separator, e.g. session "S1", login "bob", portlet
        // "news" give "S1bobnews", so each session gets its own cached copy even for the same user
        // and portlet.
        String key = request.getSession().getId()+portletWindow.getLoginName()+portletWindow.getPortletId();

        //获取cache中数据
        PortletPreferences p = (PortletPreferences) CacheUtil.get(PORTLET_PREFERENCES_CACHE_REGION, key);
        //如果获取不到已有的配置，获取默认配置
        if (p == null) {
            // Starts from the defaults declared on the portlet entity; stored user values are then
            // written over them name by name.
            p = getPortletPreferencesFromConfig(portletWindow);
            if (p == null) {
                log.error("get " + portletWindow.getPortletId() + " PortletPreferences from config is null!");
                return null;
            }
            //如果获取到用户portlet配置并且转换为数据对象
            try {
                // Null means there is no row for this login and portlet (or its content column is
                // NULL), in which case the defaults are cached unchanged.
                String content = getConfigString(portletWindow.getLoginName(), portletWindow.getPortletId());
                if (content != null) {
                    // The mapping file is resolved under the web application's real path on disk,
                    // so parsing needs WEB-INF/conf/portletpreferences-mapping.xml to exist there.
                    PortletPreferencesData pps = (PortletPreferencesData) CastorUtil.getObjectFromXMLString(
                            Environment.getInstance().getRealPath() + "/WEB-INF/conf/portletpreferences-mapping.xml", content);

                    if (pps != null) {
                        //取得用户portlet所有配置项
                        Vector vc = pps.getPreferences();
                        if (vc != null) {
                            for (Iterator it = vc.iterator(); it.hasNext();) {
                                PreferenceData pd = (PreferenceData) it.next();
                                String name = pd.getKey();
                                String[] values = pd.getValuesArray();
                                if(null==key){
                                    continue;
                                }
                                // setValues replaces the value array for that name, and names
                                // absent from the stored XML keep their defaults; if one entry
                                // throws, the loop stops, the values already set stay, and the
                                // partly overlaid object is still cached below.
                                p.setValues(name, values);
                            }
                        }
                    }
                }
            } catch (Exception dpe) {
                // stored preferences that can't be read leave the defaults in place
            }
            // Reached whether or not stored values loaded, so a failed read leaves the defaults
            // cached for the full expiry.
            CacheUtil.put(PORTLET_PREFERENCES_CACHE_REGION, key, p, _preferences_expire);
        }
        return p;
    }

    private PortletPreferences getPortletPreferencesFromConfig(PortletWindow portletWindow) {
        return new PortletPreferencesImpl(portletWindow, portletWindow.getPortletEntity().getPortletPreferences());

    }

    /**
     * id is bound to the channelid column and uid to loginname; the helpers below take them in the
     * reverse order (login first, then channel).
     */
    public void store(String id, String uid, PortletPreferencesData portletPreferencesData) throws IOException, ValidatorException {
        // Guest users are skipped without error, and the match ignores case, so "Guest" or "GUEST"
        // are skipped too.
        if ("guest".equalsIgnoreCase(uid)) {
            return;
        }
        try {
            String content = CastorUtil.saveObjectToXMLString(Environment.getInstance().getRealPath() + "/WEB-INF/conf/portletpreferences-mapping.xml", portletPreferencesData);

            if (content == null) {
                // Thrown inside the try, so the catch below rewraps it; every failure in store
                // reaches the caller as a new IOException carrying only the original message.
                throw new IOException("portlet preferences is null!");
            }
            // Two separate statements run here: the existence query decides whether the row is
            // inserted or updated.
            if (false == isExisted(uid, id)) {
                addConfigString(uid, id, content);
            } else {
                modifyConfigString(uid, id, content);
            }
        } catch (Exception dpe) {
            throw new IOException(dpe.getMessage());
        }
    }

    private void modifyConfigString(final String loginName, final String channelId, final String string) throws DatabaseProcessException {
        // store has already rejected null content, so this guard only matters if a null string is
        // passed in directly.
        if (string == null) {
            log.debug(channelId + "'s preferences is null!");
            return;
        }
        // DbUtil.execute is given the name "portal" and the SQL and calls process with the
        // prepared statement; bindings follow the placeholder order content, channel id, login
        // name.
        DbUtil.execute("portal", "update " + PORTLET_PREFERENCES_TABLE + " set content=? where channelid=? and loginname=?", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                StringReader sr = new StringReader(string);
                // Content is bound as a character stream of string.length() characters rather than
                // with setString.
                preparedStatement.setCharacterStream(1, sr, string.length());
                preparedStatement.setString(2, channelId);
                preparedStatement.setString(3, loginName);
                preparedStatement.executeUpdate();
            }
        });
    }

    private void addConfigString(final String loginName, final String channelId, final String string) throws DatabaseProcessException {
        if (string == null) {
            log.debug(channelId + "'s config is null!");
            return;
        }
        // Placeholders here run login, channel, content, so the binding order differs from the
        // update's.
        DbUtil.execute("portal", "insert into " + PORTLET_PREFERENCES_TABLE + " (loginname, channelid, content) values (?, ?, ?)", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, loginName);
                preparedStatement.setString(2, channelId);
                StringReader sr = new StringReader(string);
                preparedStatement.setCharacterStream(3, sr, string.length());
                preparedStatement.execute();
            }
        });
    }

    private String getConfigString(final String loginName, final String channelId) throws DatabaseProcessException {
        // The anonymous callback cannot assign a local variable, so results leave it through this
        // final list; at most one element is ever added.
        final List clist = new ArrayList();
        DbUtil.execute("portal", "select * from " + PORTLET_PREFERENCES_TABLE + " where loginname=? and channelid=?", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, loginName);
                preparedStatement.setString(2, channelId);
                ResultSet rs = null;
                try {
                    rs = preparedStatement.executeQuery();
                    // Only the first matching row is read; if its content column is SQL NULL, null
                    // is added and the method returns null.
                    if (rs.next()) {
                        clist.add(rs.getString("content"));
                    }
                } finally {
                    DbUtil.close(rs);
                }
            }
        });
        if (clist.size() < 1) {
            return null;
        }
        return (String) clist.get(0);
    }
    //判断记录是否存在数据库中
    private boolean isExisted(final String loginName, final String channelId) throws DatabaseProcessException {
        // Selects only loginname; a matching row adds one entry, so the method returns true
        // exactly when a row exists for this login and channel.
        final List clist = new ArrayList();
        DbUtil.execute("portal", "select loginname from " + PORTLET_PREFERENCES_TABLE + " where loginname=? and channelid=?", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, loginName);
                preparedStatement.setString(2, channelId);
                ResultSet rs = null;
                try {
                    rs = preparedStatement.executeQuery();
                    if (rs.next()) {
                        clist.add(rs.getString("loginname"));
                    }
                } finally {
                    DbUtil.close(rs);
                }
            }
        });
        if (clist.size() < 1) {
            return false;
        }
        return true;
    }
}
