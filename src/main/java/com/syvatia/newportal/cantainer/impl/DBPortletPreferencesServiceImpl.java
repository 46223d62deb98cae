/*
 * Stores per-user portlet preferences as XML in an Oracle CLOB column, one row per login name and
 * channel id. Reads copy the whole CLOB into a string. Writes first set the column to
 * empty_clob(), then re-select the row FOR UPDATE on the same connection and stream the XML into
 * the returned CLOB locator. getPortletPreferences lays stored values over the portlet's defaults
 * and caches the result per session, login and portlet. store picks insert or update by a prior
 * existence query and never touches the cache.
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
import com.syvatia.newportal.db.HandlePreparedStatement2;
import com.syvatia.newportal.util.CastorUtil;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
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

import oracle.sql.CLOB;

import org.apache.log4j.Category;

public class DBPortletPreferencesServiceImpl implements PortletPreferencesService{
    private static final Category log = Category
            .getInstance(DBPortletPreferencesServiceImpl.class);
    private static String PORTLET_PREFERENCES_CACHE_REGION = "PORTLET_PREFERENCES_CACHE";

    private static String PORTLET_PREFERENCES_TABLE = "T_portal_portlet_preferences";

    /**
     * 1000*60*30 evaluates to 1,800,000; this value is passed as the expiry with every
     * CacheUtil.put of a preferences object.
     */
    private static long _preferences_expire = 1000*60*30;	//30분

    public DBPortletPreferencesServiceImpl(DatabaseService dbService){
    	
    	
    }
    /**
     * 调用数据服务获取Portlet的用户设置
     */
    public PortletPreferences getPortletPreferences(PortletWindow portletWindow, HttpServletRequest request) throws IOException, ValidatorException, PortletException {

        // The three strings are joined with no separator, e.g. session "S1", login "bob", portlet
        // "news" give "S1bobnews", so each session gets its own cached copy.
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
                // Null means either no row for this login and channel or a row whose CLOB is null;
                // the defaults are then cached unchanged.
                String content = getConfigString(portletWindow.getLoginName(), portletWindow.getPortletId());
                if (content != null) {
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
                                // setValues replaces the value array for that name; if one entry
                                // throws, the loop stops and the partly overlaid object is still
                                // cached below.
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
     * 调用数据服务保存Portlet的用户设置
     *
     * @param id
     * @param uid
     * @param portletPreferencesData 用户在Portlet编辑界面上提交的设置
     */
    public void store(String id, String uid,PortletPreferencesData portletPreferencesData) throws IOException, ValidatorException {
        // Guest users are skipped without error, matching "guest" in any case.
        if ("guest".equalsIgnoreCase(uid)) {
            return;
        }
        try {
        	String content = CastorUtil.saveObjectToXMLString(Environment.getInstance().getRealPath() + "/WEB-INF/conf/portletpreferences-mapping.xml", portletPreferencesData);

            if (content == null) {
                // Thrown inside the try, so the catch rewraps it; any failure in store, including
                // SQLExceptions from the CLOB writes, reaches the caller as an IOException with
                // only the original message.
                throw new IOException("portlet preferences is null!");
            }
            // id becomes the channel id and uid the login name; the helpers take them in the order
            // login, channel.
            if(false == isExisted(uid, id)){
            	addConfigString(uid, id, content);
            	
            }else{
            	modifyConfigString(uid, id, content);
            }
        } catch (Exception dpe) {
            throw new IOException(dpe.getMessage());
        }
    }

    private void modifyConfigString(final String loginName, final String channelId, final String string) throws DatabaseProcessException {
        if (string == null) {
            log.debug(channelId + "'s preferences is null!");
            return;
        }
         // First of two steps: the column is reset to empty_clob() so the row holds a fresh, empty
         // CLOB whose locator is then selected and written.
         DbUtil.execute("portal", "update " + PORTLET_PREFERENCES_TABLE + " set content=empty_clob() where channelid=? and loginname=?", new HandlePreparedStatement2() {
            // HandlePreparedStatement2 also supplies the connection, so the second select runs in
            // the same session as the update and sees its uncommitted change.
            public void process(PreparedStatement preparedStatement, Connection con) throws SQLException {
                preparedStatement.setString(1, channelId);
                preparedStatement.setString(2, loginName);
        		preparedStatement.executeUpdate();
        		// FOR UPDATE locks the row and returns a writable locator; the where clause
        		// matches channel and login exactly, as the update did.
        		String sql = "select content from  " + PORTLET_PREFERENCES_TABLE + " where channelid=? and loginname=? for update";
        		preparedStatement = con.prepareStatement(sql);
        		ResultSet rs = null;
        		try {
        			preparedStatement.setString(1, channelId);
                    preparedStatement.setString(2, loginName);
        			rs = preparedStatement.executeQuery();
        			CLOB clob = null;
        			// If no row matches, nothing is written and no error is raised.
        			if (rs.next()) {
        				// Cast to oracle.sql.CLOB for getCharacterOutputStream, so this path
        				// requires Oracle's driver classes.
        				clob = (CLOB) rs.getClob("content");
        				if (clob != null) {
        					Writer wr = clob.getCharacterOutputStream();
        					// The whole string goes in a single write; flush and close complete it
        					// before the result set is closed in finally.
        					wr.write(string);
        					wr.flush();
        					wr.close();
        				}
        			}
        		} catch (IOException e) {
                    // Writer IOExceptions are turned into SQLException to fit process's throws
                    // clause.
                    throw new SQLException(e.getMessage());
        		} finally {
        			DbUtil.close(rs);
        		}
            }
            
        });
    }

    private void addConfigString(final String loginName, final String channelId, final String string) throws DatabaseProcessException {
        if (string == null) {
            log.debug(channelId + "'s config is null!");
            return;
        }
        // Inserts the row with an empty CLOB, then fills it through the same
        // select-for-update-and-stream steps as the update.
        DbUtil.execute("portal", "insert into " + PORTLET_PREFERENCES_TABLE + " (loginname, channelid, content) values (?, ?, empty_clob())", new HandlePreparedStatement2() {
            public void process(PreparedStatement preparedStatement, Connection con) throws SQLException {
                preparedStatement.setString(1, loginName);
                preparedStatement.setString(2, channelId);
                preparedStatement.executeUpdate();
				// This select matches the login name ignoring case, e.g. "bob" finds a row stored
				// as "BOB"; only the first row returned is written.
				String sql = "select content from " + PORTLET_PREFERENCES_TABLE + " where upper(loginname)=upper(?) and channelid=? for update";
				preparedStatement = con.prepareStatement(sql);
				ResultSet rs = null;
				try {
					preparedStatement.setString(1, loginName);
					preparedStatement.setString(2, channelId);
					rs = preparedStatement.executeQuery();
					CLOB clob = null;
					if (rs.next()) {
						clob = (CLOB) rs.getClob("content");
						if (clob != null) {
							Writer wr = clob.getCharacterOutputStream();
							wr.write(string);
							wr.flush();
							wr.close();
						}
					}
				} catch (IOException e) {
                    throw new SQLException(e.getMessage());
				} finally {
					DbUtil.close(rs);
				}
            }
        });
    }

    private String getConfigString(final String loginName, final String channelId) throws DatabaseProcessException {
        // The anonymous callback cannot assign a local, so the content leaves it through this
        // final list; at most one element is added.
        final List clist = new ArrayList();
        DbUtil.execute("portal", "select content from " + PORTLET_PREFERENCES_TABLE + " where loginname=? and channelid=?", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
				preparedStatement.setString(1, loginName);
				preparedStatement.setString(2, channelId);
				ResultSet rs = null;
				try {
					rs = preparedStatement.executeQuery();
					if (rs.next()) {
						CLOB clob = (CLOB) rs.getClob("content");
						if (clob != null) {
							// CLOB positions start at 1, so (1, length) copies the entire value;
							// the long length is cast to int for getSubString.
							clist.add(clob.getSubString(1, (int) clob.length()));
						}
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
        final List clist = new ArrayList();
        // upper() on both sides makes the login-name comparison case-insensitive, while channel id
        // must match exactly.
        DbUtil.execute("portal", "select loginname from " + PORTLET_PREFERENCES_TABLE + " where upper(loginname)=upper(?) and channelid=?", new HandlePreparedStatement() {
			public void process(PreparedStatement preparedStatement)
					throws SQLException {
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
        // The list receives one entry when any row matches, so an empty list means no row exists.
        if (clist.size() < 1) {
            return false;
        }
        return true;
    }

}
