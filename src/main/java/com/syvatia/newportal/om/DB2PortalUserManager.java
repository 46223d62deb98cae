/*
 * Stores each portal user's personal settings as XML text in a database table keyed by login name,
 * and a per-user background image as binary data in a second table. Loading reads the XML by a
 * case-insensitive name match, falls back on a default or blank configuration, and turns it into a
 * configuration object through a Castor mapping file under the web root; saving does the reverse
 * and inserts or updates depending on whether a row is found. Background images go from a server
 * file into the database, and showBackground copies them back into a directory, using a stored
 * date to skip unchanged files. Database work goes through DbUtil.execute on the "portal" data
 * source with a callback that binds parameters, except in modBackground, which runs its own
 * connection and transaction.
 */
package com.syvatia.newportal.om;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.db.DataSourceNotFoundException;
import com.syvatia.newportal.db.DatabaseProcessException;
import com.syvatia.newportal.db.DatabaseService;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.db.HandlePreparedStatement;
import com.syvatia.newportal.om.conf.UserBgInfo;
import com.syvatia.newportal.om.conf.UserConfigData;
import com.syvatia.newportal.services.ServicesManager;
import com.syvatia.newportal.util.CastorUtil;
import com.syvatia.newportal.util.PortalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * 保存用户个性化信息，数据保存在DB中
 * 
 */
public class DB2PortalUserManager extends PortalUserManager {

    private static Category log = Category.getInstance(DB2PortalUserManager.class);

    /**
     * One row per login name, with the XML configuration in the content column; reads and updates
     * match the name with upper() on both sides.
     */
    public static final String PORTAL_USER_CONFIG_TABLE = "t_portal_userconfig";

    /**
     * Only touched by adduseNum, which raises the usenum counter of one channel row.
     */
    public static final String PORTAL_CHANNELS = "t_portal_channels";

    /**
     * Keyed by userid, which holds the login name; stores the image bytes, the file type and a
     * file date that showBackground compares with the written file's modification time.
     */
    public static final String PORTAL_BACKGROUND = "t_portal_background";

    //默认配置，作为新用户初始配置
    public static final String DEFAULT_USER = "USER_portaluser";

    /** 
     * 读取用户配置信息，读取失败抛出异常。
     * 如果读取的用户不存在：默认用户读取默认配置；角色（ROLE_）和组（GROUP_）读取空白配置，不添加；
     * 其他用户以默认配置添加该用户。
     * 
     * 注意：调用getConfigString(String loginName)获取用户配置信息，并将该字符串转换为xml对象。
     *  
     */
    public LoginUser loadUser(String loginName) throws UserNotFoundException, PortalException {

        // A null name fails here with NullPointerException; trimming makes " bob " and "bob" read
        // the same row, and the returned user carries the trimmed name.
        loginName = loginName.trim();
        String realpath = Environment.getInstance().getRealPath();

        // Null means no row matched; a database error is not caught here and reaches the caller.
        String configinfo = getConfigString(loginName);

        //读不到时按用户名前缀选择配置
        if (configinfo == null) {
            // The test is startsWith, so a name such as "USER_portaluser2" also gets the default
            // configuration, and no row is added under that name.
            if (loginName.startsWith(DEFAULT_USER)) {
                configinfo = getDefaultUserConfig();
            } else if (loginName.startsWith("ROLE_")) {
                // Role and group names get the blank template and nothing is stored, so each later
                // load reads the template file again until a row is saved for them.
                configinfo = getBlankConfig();
            } else if (loginName.startsWith("GROUP_")) {
                configinfo = getBlankConfig();
            } else {
                // Any other unknown user starts from the default configuration, and a copy is
                // inserted at once so the next load finds a row; if the default row itself is
                // missing, getDefaultUserConfig creates it first.
                configinfo = getDefaultUserConfig();
                addConfigString(loginName, configinfo);
            }
        }

        // The same mapping file is used by saveUser and loadUsers, so reading and writing stay
        // symmetric.
        String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";
        UserConfigData ucd;
        try {
            // A parse or mapping failure, including bad XML stored in the row, is logged and
            // rethrown as PortalException naming the user, whereas loadUsers skips such entries.
            ucd = (UserConfigData) CastorUtil.getObjectFromXMLString(mapfile, configinfo);
        } catch (Exception e1) {
            log.error(e1.getMessage(), e1);
            throw new PortalException("load user '" + loginName + "' config error!", e1);
        }
        LoginUser user = new LoginUser();
        user.setLoginName(loginName);
        user.setUserConfig(ucd);
        return user;
    }

    /**
     * Returns the stored configuration of DEFAULT_USER; when there is none, it seeds that row from
     * the blank template file, so the first call creates the row and later calls read it. A
     * missing or unreadable template raises PortalException instead of returning null.
     */
    private String getDefaultUserConfig() throws PortalException {
        String configinfo = getConfigString(DEFAULT_USER);
        if (configinfo != null) {
            return configinfo;
        }
        configinfo = getBlankConfig();
        if (configinfo == null) {
            throw new PortalException("load blank config error!");
        }
        addConfigString(DEFAULT_USER, configinfo);
        return configinfo;

    }

    /**
     * 读取空白配置文件，读取失败返回null。
     * @return
     */
    public String getBlankConfig() {
        String realpath = Environment.getInstance().getRealPath();
        // Realpath and this relative path are joined directly, so the template is always read from
        // the web application's WEB-INF/users/blank folder.
        String filename = realpath + "/WEB-INF/users/blank/config.xml";
        File file = new File(filename);
        try {
            FileInputStream fin = new FileInputStream(file);
            // The template is decoded as UTF-8 regardless of the platform default charset.
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            StringBuffer sbuf = new StringBuffer();
            char b[] = new char[1024];
            int read;
            // read returns -1 at the end of the stream, and the greater-than-zero test ends the
            // loop there.
            while ((read = isr.read(b, 0, 1024)) > 0) {
                sbuf.append(b, 0, read);
            }
            b = null;
            isr.close();
            fin.close();
            return sbuf.toString();
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage(), e);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        // Reached only after an error was logged; getDefaultUserConfig turns this null into a
        // PortalException.
        return null;

    }

    /**
     * 根据用户id更新t_portal_userconfig表中对应得内容
     * 
     * @param loginName
     * @param configInfo
     */
    private void modifyConfigString(final String loginName, final String configInfo) throws DatabaseProcessException {
        // A null configuration is skipped with only a debug message, so the existing row keeps its
        // content.
        if (configInfo == null) {
            log.debug(loginName + "'s config is null!");
            return;
        }
        // The name is not trimmed here but is compared after upper-casing on both sides; if
        // several rows match ignoring case, all of them are updated.
        DbUtil.execute("portal", "update " + PORTAL_USER_CONFIG_TABLE
                + " set content=? where upper(loginname)=upper(?)", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, configInfo);
                preparedStatement.setString(2, loginName);

                preparedStatement.executeUpdate();
            }
        });
    }

    /**
     * 往t_portal_userconfig表中插用户配置文件
     * 
     * @param loginName
     * @param configInfo
     * @throws DatabaseProcessException
     */
    private void addConfigString(final String loginName, final String configInfo) throws DatabaseProcessException {
        // Null config, null name and blank name are ignored apart from a debug line, so no row
        // with an empty key is inserted.
        if (configInfo == null || loginName == null || loginName.trim().length() < 1) {
            log.debug(loginName + "'s config is null!");
            return;
        }
        // The trimmed name is stored, so a row written for " bob " is found later under "bob".
        final String trimmedName = loginName.trim();
        // No existence check is made here; saveUser checks with getConfigString first, and
        // loadUser and getDefaultUserConfig call this only after a null read.
        DbUtil.execute("portal", "insert into " + PORTAL_USER_CONFIG_TABLE
                + " (loginname, content) values (?, ?)", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, trimmedName);
                preparedStatement.setString(2, configInfo);
                preparedStatement.execute();
            }
        });
    }

    /**
     * 根据用户名loginName，去获取用户配置信息字符串
     * 如果没有，返回null
     * @param loginName
     * @return
     * @throws DatabaseProcessException
     */
    private static String getConfigString(final String loginName) throws DatabaseProcessException {
        StringBuffer sql = new StringBuffer();
        // Upper-casing both sides makes "Bob" and "BOB" read the same row.
        sql.append("select content from ").append(PORTAL_USER_CONFIG_TABLE).append(" where ")
                .append("upper(loginname)=upper(?)");

        log.debug("get configString:" + sql);
        // A list is used because the anonymous callback can only reach final locals; every
        // matching row is collected, but only the first is returned.
        final List clist = new ArrayList();
        DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, loginName);
                ResultSet resultSet = null;
                try {
                    resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()) {
                        clist.add(resultSet.getString("content"));
                    }
                } finally {
                    DbUtil.close(resultSet);
                }
            }
        });
        // No row gives null, which loadUser and saveUser read as "not stored yet". With several
        // case variants stored and no ORDER BY, which one comes first depends on the database.
        if (clist.size() < 1)
            return null;
        return (String) clist.get(0);
    }

    /**
     * Deletes by plain equality on the trimmed name, without the upper() used when reading, so
     * whether "BOB" removes a row stored as "bob" depends on the database's comparison rules. Null
     * or blank names do nothing.
     */
    private static void deleteConfigString(String loginName) throws DatabaseProcessException {
        if (loginName == null || loginName.trim().length() < 1) {
            return;
        }
        final String trimmedName = loginName.trim();
        log.debug("delete config:" + trimmedName + ":");
        DbUtil.execute("portal", "delete from " + PORTAL_USER_CONFIG_TABLE + " where loginname = ?",
                new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, trimmedName);
                preparedStatement.executeUpdate();
            }
        });
    }

    /**
     * Serialises the configuration with the same mapping file loadUser reads with, then updates
     * the row if getConfigString finds one and inserts otherwise. A null user or one not logged in
     * is skipped with a debug line and nothing is written.
     */
    public void saveUser(LoginUser user) throws PortalException {
        /*
         * 只有经过认证的用户才能保存配置信息
         */
        if (user != null && user.hasLoggedIn()) {
            log.info("save user '" + user.getLoginName() + "' config.");
            String realpath = Environment.getInstance().getRealPath();
            String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";
            String configInfo;
            try {
                // A serialisation error is wrapped in PortalException before the database is
                // touched.
                configInfo = CastorUtil.saveObjectToXMLString(mapfile, user.getUserConfig());
            } catch (Exception e) {
                throw new PortalException(e.getMessage(), e);
            }
            // The lookup ignores case, so for "bob" an existing row stored as "BOB" is updated
            // rather than a second row being inserted.
            String tmp = getConfigString(user.getLoginName());
            if (tmp == null) {
                addConfigString(user.getLoginName(), configInfo);
            } else
                modifyConfigString(user.getLoginName(), configInfo);
        } else {
            if (user == null)
                log.debug("user==null");
            else {
                log.debug(user.getLoginName() + " is not loggedin!");
            }

        }
    }

    /**
     * 不在此校验密码，返回null
     */
    public LoginUser checkPassword(LoginUser user, String password) throws PasswordErrorException, PortalException {
        // Returns null for any input and never throws PasswordErrorException.
        return null;
    }

    /**
     * 删除用户
     */
    public LoginUser deleteUser(String loginName) throws UserNotFoundException, PortalException {
        // Returns null whether or not a row was deleted; no UserNotFoundException is thrown here.
        deleteConfigString(loginName);
        return null;
    }

    /**
     * 用户是否存在
     * @param loginName
     * @return
     */
    public boolean userExist(final String loginName) {
        // Uses plain equality on the name as given, unlike the upper() match in getConfigString. A
        // database error is logged, the list stays empty, and the answer is then false.
        final List clist = new ArrayList();
        try {
            DbUtil.execute("portal", "select loginname from " + PORTAL_USER_CONFIG_TABLE
                    + " where loginname = ?", new HandlePreparedStatement() {
                public void process(PreparedStatement preparedStatement) throws SQLException {
                    preparedStatement.setString(1, loginName);
                    ResultSet resultSet = null;
                    try {
                        resultSet = preparedStatement.executeQuery();
                        while (resultSet.next()) {
                            clist.add(new Boolean(true));
                        }
                    } finally {
                        DbUtil.close(resultSet);
                    }
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(), e);
        }
        if (clist.size() < 1)
            return false;
        else
            return true;
    }

    /*****
     * 设置背景图
     ****/
    public void setBackground(String loginName, String fileType, long fileDate, String fileName) {
        // Inserts a row first when none exists; in both cases modBackground writes the image
        // bytes, since addBackground calls it after its insert.
        if (!userbgExist(loginName)) {
            addBackground(loginName, fileType, fileDate, fileName);
        } else {
            modBackground(loginName, fileType, fileDate, fileName);
        }
    }

    private boolean userbgExist(final String loginName) {
        // ubi only carries the userid out of the callback; a database error leaves it unset, which
        // reads as "no row".
        final UserBgInfo ubi = new UserBgInfo();
        try {
            DbUtil.execute("portal", "select userid from " + PORTAL_BACKGROUND + " where userid=?",
                    new HandlePreparedStatement() {
                public void process(PreparedStatement pstmt) throws SQLException {
                    pstmt.setString(1, loginName);
                    ResultSet rs = null;
                    try {
                        rs = pstmt.executeQuery();
                        while (rs.next()) {
                            ubi.setUserid(rs.getString("userid"));
                        }
                    } finally {
                        DbUtil.close(rs);
                    }
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(), e);
        }

        // removenull turns null, and text made only of spaces, into the empty string, so an unset
        // userid means no background row.
        if (removenull(ubi.getUserid()).equals(""))
            return false;
        else
            return true;
    }

    /**
     * Inserts a row with only userid and file type, then calls modBackground to store bytes and
     * date. A failed insert prints its stack trace and modBackground is not called.
     */
    private void addBackground(final String loginName, final String fileType, final long fileDate,
            final String fileName) {
        try {
            DbUtil.execute("portal", "insert into " + PORTAL_BACKGROUND + "(userid,filetype)"
                    + " values(?,?)", new HandlePreparedStatement() {
                public void process(PreparedStatement pstmt) throws SQLException {
                    pstmt.setString(1, loginName);
                    pstmt.setString(2, fileType);
                    pstmt.execute();
                }
            });
            modBackground(loginName, fileType, fileDate, fileName);
        } catch (DatabaseProcessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own connection with auto-commit off: it locks the user's row with select for
     * update, reads the whole file into memory, updates background, filetype and filedate, then
     * commits and restores the previous auto-commit setting. A SQLException causes a rollback and
     * a log entry; nothing is thrown to the caller.
     */
    private void modBackground(final String loginName, final String fileType, final long fileDate,
            final String fileName) {
        DatabaseService dservice = (DatabaseService) ServicesManager.getInstance().getService(DatabaseService.class);
        DataSource ds = null;
        try {
            // Without the data source nothing is written and the error is only logged.
            ds = dservice.getDataSource("portal");
        } catch (DataSourceNotFoundException e) {
            log.error(e.getMessage(), e);
            return;
        }

        Connection con = null;
        try {
            con = ds.getConnection();
            boolean defaultCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            PreparedStatement pstmt = null;
            try {
                // The result set is closed unread; the query is there for the row lock that for
                // update holds until commit or rollback.
                pstmt = con.prepareStatement("select background from " + PORTAL_BACKGROUND + " where userid=? for update");
                pstmt.setString(1, loginName);
                ResultSet rs = pstmt.executeQuery();
                rs.close();
                try {
                    // An IOException, such as a missing file, is printed and skipped, and the
                    // transaction still commits, so the row keeps its earlier image.
                    File f = new File(fileName);
                    FileInputStream fin = new FileInputStream(f);
                    pstmt = con.prepareStatement("update " + PORTAL_BACKGROUND
                            + " set background=?,filetype=?,filedate=? where userid=?");
                    // The buffer size comes from available() and is filled with a single read
                    // call.
                    byte[] data = new byte[fin.available()];
                    fin.read(data);
                    fin.close();
                    pstmt.setBytes(1, data);
                    pstmt.setString(2, fileType);
                    // fileDate is stored as given; showBackground compares it with the
                    // lastModified of the file it writes.
                    pstmt.setLong(3, fileDate);
                    pstmt.setString(4, loginName);
                    pstmt.executeUpdate();
                    pstmt.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (pstmt != null)
                        pstmt.close();
                    pstmt = null;
                } catch (Exception e) {

                }
            }
            con.commit();
            con.setAutoCommit(defaultCommit);
        } catch (SQLException e) {
            try {
                if (con != null)
                    con.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage(), e);
            }
            log.error(e.getMessage(), e);
        } finally {
            try {
                if (con != null)
                    con.close();
                con = null;
            } catch (Exception e) {
            }
        }
    }

    /*****
     * 显示背景图
     ****/
    public String showBackground(final String loginName, final String filepath, final String urlpath,
            HttpServletResponse response) {
        //从数据库中读出背景图存入到应用服务器文件夹当中供portlet引用
        final UserBgInfo ubi = new UserBgInfo();
        // The image is copied into filepath as userid.filetype and the returned URL is urlpath
        // plus the same name; both are joined without a separator, so each must end with one.
        String fileall = "";
        try {
            // One-element arrays let the callback hand out the follow-up update, because an
            // anonymous class can only read final locals; if several rows need it, only the last
            // one is kept.
            final String _sql[] = new String[1];
            final long _fileDate[] = new long[1];
            final String _userid[] = new String[1];
            DbUtil.execute("portal", "select * from " + PORTAL_BACKGROUND + " where userid=?",
                    new HandlePreparedStatement() {
                        public void process(PreparedStatement pstmt) throws SQLException {
                            String userid, fileType;
                            long fileDate;
                            pstmt.setString(1, loginName);
                            ResultSet rs = pstmt.executeQuery();
                            while (rs.next()) {
                                userid = rs.getString("userid");
                                fileType = rs.getString("filetype");
                                fileDate = rs.getLong("fileDate");
                                ubi.setFiletype(fileType);
                                ubi.setUserid(userid);
                                // A name with a path separator, or one that resolves outside
                                // filepath, is skipped so no file is written anywhere else.
                                if (!isInBackgroundDir(filepath, userid + "." + fileType)) {
                                    log.error("invalid background file name: " + userid + "." + fileType);
                                    continue;
                                }
                                //若文件修改时间和数据库中保存的时间是一样的话就不用读库
                                try {
                                    File userbg = new File(filepath + userid + "." + fileType);
                                    if (userbg.exists()) {
                                        long fileModified = userbg.lastModified();
                                        // Worked case: the file exists and its lastModified is
                                        // 5000 while the stored fileDate is also 5000, so the blob
                                        // is not read and the file is left as it is.
                                        if (fileModified == fileDate)
                                            continue;
                                        else {
                                            // Otherwise the file is overwritten from the blob in
                                            // 1024-byte chunks, and its new modification time is
                                            // queued to be saved as fileDate so the next call can
                                            // skip the copy.
                                            InputStream in = rs.getBinaryStream("background");
                                            OutputStream o = new FileOutputStream(filepath + userid + "." + fileType);
                                            byte[] b1 = new byte[1024];
                                            int read;

                                            while ((read = in.read(b1)) != -1) {
                                                o.write(b1, 0, read);
                                                o.flush();
                                            }

                                            in.close();
                                            o.close();
                                            _sql[0] = "update " + PORTAL_BACKGROUND
                                                    + " set fileDate=? where userid=?";
                                            // Taken after the stream is closed, so it reflects
                                            // this write.
                                            _fileDate[0] = userbg.lastModified();
                                            _userid[0] = userid;
                                        }
                                    } else {
                                        // A file that did not exist is written, but no fileDate
                                        // update is queued, so the stored date stays as
                                        // modBackground saved it.
                                        InputStream in = rs.getBinaryStream("background");
                                        OutputStream o = new FileOutputStream(filepath + userid + "." + fileType);
                                        byte[] b1 = new byte[1024];
                                        int read;

                                        while ((read = in.read(b1)) != -1) {
                                            o.write(b1, 0, read);
                                            o.flush();
                                        }

                                        in.close();
                                        o.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            rs.close();
                        }
                    });
            try {
                // Runs after the query's callback has finished, as a separate statement, and
                // issues at most one update.
                if (_sql[0] != null) {
                    DbUtil.execute("portal", _sql[0], new HandlePreparedStatement() {
                        public void process(PreparedStatement pstmt) throws SQLException {
                            pstmt.setLong(1, _fileDate[0]);
                            pstmt.setString(2, _userid[0]);
                            pstmt.executeUpdate();
                        }
                    });
                }
            } catch (DatabaseProcessException e) {
                e.printStackTrace();
            }
        } catch (DatabaseProcessException e) {
            e.printStackTrace();
        }
        //把图片路径返回
        if (!removenull(ubi.getFiletype()).equals("")) {
            File userbg = new File(filepath + loginName + "." + ubi.getFiletype());
            if (isInBackgroundDir(filepath, loginName + "." + ubi.getFiletype()) && userbg.exists())
                fileall = urlpath + loginName + "." + ubi.getFiletype();
            else
                fileall = urlpath + "nobg.gif";
            return fileall;
        } else
            return null;
    }

    /**
     * Accepts a name only if it contains no / or \ and, after both paths are made canonical, its
     * parent equals the directory filepath names. With filepath "/srv/bg/", "bob.jpg" resolves to
     * /srv/bg/bob.jpg, whose parent is /srv/bg, so it passes; ".." resolves to /srv, whose parent
     * is /, so it fails.
     */
    private static boolean isInBackgroundDir(String filepath, String name) {
        if (name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            return false;
        }
        try {
            // Appending "x" and taking the parent yields the directory itself when filepath ends
            // with a separator.
            File dir = new File(filepath + "x").getCanonicalFile().getParentFile();
            File target = new File(filepath + name).getCanonicalFile();
            return dir != null && dir.equals(target.getParentFile());
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    /**
     * The increment is done by the database in one statement; an unknown channelid updates no row,
     * and database errors are only printed.
     */
    public void adduseNum(final String channelid) {
        try {
            DbUtil.execute("portal", "update " + PORTAL_CHANNELS
                    + " set usenum=usenum+1 where channelid=?", new HandlePreparedStatement() {
                public void process(PreparedStatement pstmt) throws SQLException {
                    pstmt.setString(1, channelid);
                    pstmt.executeUpdate();
                }
            });
        } catch (DatabaseProcessException e) {
            e.printStackTrace();
        }

    }

    /**********
     * 处理空串
     *************/
    public String removenull(String value) {

        // Worked values: null gives "", "  a " gives "a", and "   " gives "", which is why callers
        // use equals("") as a null-safe emptiness test.
        if (value == null)
            value = "";
        if (!value.equals(""))
            value = value.trim();
        return value;
    }

    /**
     * Builds one query with a loginname=? term per list entry, binds the names in list order, and
     * maps each returned row to a LoginUser. Names without a row are just absent, with no default
     * created as in loadUser; a null or empty list returns an empty map without a query.
     */
    public Map loadUsers(final List list) throws UserNotFoundException, PortalException {

        final Map usersConfig = new HashMap();
        Map users = new HashMap();

        if (list == null || list.size() < 1) {
            return users;
        }

        final int listlen = list.size();
        StringBuffer placeholders = new StringBuffer();
        // For three names this gives " loginname=?  or  loginname=?  or  loginname=? ", one
        // placeholder per value bound below.
        for (int i = 0; i < listlen; i++) {
            placeholders.append(" loginname=? ");
            if (i < listlen - 1) {
                placeholders.append(" or ");
            }
        }

        StringBuffer sql = new StringBuffer();
        sql.append("select loginname, content from ").append(PORTAL_USER_CONFIG_TABLE).append(" where ").append(
                placeholders.toString());
        log.debug("get users sql:" + sql.toString());

        final String realpath = Environment.getInstance().getRealPath();

        DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
                for (int j = 0; j < listlen; j++) {
                    // Entries must be Strings; they are bound as given, without trimming or
                    // upper-casing, and matched by plain equality.
                    preparedStatement.setString(j + 1, (String) list.get(j));
                }
                ResultSet rs = null;
                try {
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        String loginName = rs.getString("loginname");
                        // If two rows share a login name, the later one replaces the earlier in
                        // the map.
                        usersConfig.put(loginName, rs.getString("content"));
                    }
                } finally {
                    DbUtil.close(rs);
                }
            }
        });

        String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";

        // Unlike loadUser, a configuration that fails to parse is logged and left out instead of
        // failing the whole batch, since any Throwable is caught.
        Iterator it = usersConfig.keySet().iterator();
        while (it.hasNext()) {
            String loginName = (String) it.next();
            String configinfo = (String) usersConfig.get(loginName);
            UserConfigData ucd;
            try {
                ucd = (UserConfigData) CastorUtil.getObjectFromXMLString(mapfile, configinfo);
            } catch (Throwable e1) {
                log.error(e1.getMessage(), e1);
                continue;
            }
            LoginUser user = new LoginUser();
            user.setLoginName(loginName);
            user.setUserConfig(ucd);
            // Keys are upper-cased, so callers look up "bob" as "BOB", while the LoginUser keeps
            // the name as stored.
            users.put(loginName.toUpperCase(), user);
        }

        return users;
    }

}
