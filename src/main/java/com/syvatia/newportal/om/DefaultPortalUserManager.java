/*
 * Loads and saves portal users stored as one directory per user under WEB-INF/users beneath the
 * web application's real path. loadUser checks that directory and its config.xml and info.xml,
 * maps config.xml to a UserConfigData through the Castor mapping file, reads the info.xml
 * parameters into a map, and combines both into a LoginUser. saveUser writes only the
 * configuration back, and only for users marked as logged in. Both methods first pass the
 * directory through isUserDir, so a login name cannot point outside the users folder. The
 * remaining operations return fixed values or do nothing.
 */
package com.syvatia.newportal.om;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.om.conf.UserConfigData;
import com.syvatia.newportal.util.CastorUtil;
import com.syvatia.newportal.util.PortalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DefaultPortalUserManager extends PortalUserManager {

    /**
       * @see com.syvatia.newportal.om.PortalUserManager #loadUser(java.lang.String)
       */
    public LoginUser loadUser(String loginName) throws UserNotFoundException, PortalException {
        // A null name returns null rather than throwing, so callers must handle both a null result
        // and UserNotFoundException.
        if (loginName == null)
            return null;
        // Names are trimmed and lowercased, so " Alice " and "alice" both map to the directory
        // users/alice.
        loginName = loginName.trim().toLowerCase();
        String realpath = Environment.getInstance().getRealPath();
        String userdirstr = realpath + "/WEB-INF/users/" + loginName;
        File userdir = new File(userdirstr);
        // This check runs before any existence test, so a name like "../conf", which resolves to
        // WEB-INF/conf, is reported as not found and never read.
        if (!isUserDir(new File(realpath + "/WEB-INF/users"), userdir)) {
            throw new UserNotFoundException("user '" + loginName + "' nod found!");
        }
        if (!userdir.exists() || !userdir.isDirectory() || !userdir.canRead()) {
            //no such user.
            throw new UserNotFoundException("user '" + loginName + "' nod found!");
        }
        else {
            File userconfigfile = new File(userdirstr + "/config.xml");
            File userinfofile = new File(userdirstr + "/info.xml");
            // A missing or unreadable directory or file always gives the same
            // UserNotFoundException, so callers cannot tell which part is absent.
            if (!userconfigfile.exists() || !userconfigfile.canRead()) {
                //user's config file is missing or broken.
                throw new UserNotFoundException("user '" + loginName + "' nod found!");
            }
            if (!userinfofile.exists() || !userinfofile.canRead()) {
                //user's info file is missing or broken.
                throw new UserNotFoundException("user '" + loginName + "' nod found!");
            }
            else {
                String cfilename = userdirstr + "/config.xml";
                String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";
                UserConfigData ucd;
                try {
                    // Mapping failures are logged and rethrown as PortalException, which keeps
                    // them apart from the not-found case.
                    ucd = (UserConfigData) CastorUtil.getObjectFromXML(mapfile, cfilename);
                } catch (Exception e1) {
                    log.error(e1.getMessage(), e1);
                    throw new PortalException("load user '" + loginName + "' config error!", e1);
                }
                Map userAttributes = getInfoFromXML(userdirstr + "/info.xml");
                if (userAttributes != null) {
                    // info.xml stores LAST_LOGIN as epoch milliseconds in text form, and here the
                    // map entry is replaced by a Date. For example, "1000" becomes one second
                    // after the epoch, while an absent or unparseable value becomes the current
                    // time.
                    String lastLogin = (String) userAttributes.get(LAST_LOGIN);
                    Date date = null;
                    if (lastLogin != null) {
                        long millis = 0;
                        try {
                            millis = Long.parseLong(lastLogin);
                            date = new Date(millis);
                        } catch (NumberFormatException e) {
                            log.error(e.getMessage(), e);
                        }
                    }
                    if (date == null)
                        date = new Date();
                    userAttributes.put(LAST_LOGIN, date);
                }
                if (ucd != null && userAttributes != null) {
                    LoginUser user = new LoginUser();
                    user.setUserConfig(ucd);
                    // The login name must be set before calling getUserInfo, because its first
                    // call creates the map and seeds user.id and user.name.given from that name.
                    // info.xml entries with those keys then override the seeds.
                    user.setLoginName(loginName);
                    user.getUserInfo().putAll(userAttributes);
                    return user;
                }
                else
                    throw new PortalException("load user '" + loginName + "' config error!");
            }
        }
    }
    /**
       * @see com.syvatia.newportal.om.PortalUserManager#saveUser(com.syvatia.newportal.om.LoginUser)
       */
    public void saveUser(LoginUser user) throws PortalException {
        // A null user, or one not marked as logged in, is skipped silently.
        if (user != null && user.hasLoggedIn()) {
            log.info("save user '" + user.getLoginName() + "' config.");
            String realpath = Environment.getInstance().getRealPath();
            // The name is only trimmed here, not lowercased as it is in loadUser.
            String userdirstr = realpath + "/WEB-INF/users/" + user.getLoginName().trim();
            File userdir = new File(userdirstr);
            if (!isUserDir(new File(realpath + "/WEB-INF/users"), userdir)) {
                throw new PortalException("save user '" + user.getLoginName() + "' config error!");
            }
            if (!userdir.exists()) {
                userdir.mkdirs();
            }
            // If the directory still cannot be used after mkdirs, the cause is logged at debug
            // level and the method returns without writing or throwing.
            if (!userdir.exists() || !userdir.isDirectory() || !userdir.canRead()) {
                //user directory is not usable.
                if (!userdir.exists())
                    log.debug("!userdir.exists()");
                if (!userdir.isDirectory())
                    log.debug("!userdir.isDirectory()");
                if (!userdir.canRead())
                    log.debug("!userdir.canRead()");
            }
            else {
                File userconfigfile = new File(userdirstr + "/config.xml");
                File userinfofile = new File(userdirstr + "/info.xml");
                String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";
                String configInfo;
                try {
                    configInfo = CastorUtil.saveObjectToXMLString(mapfile, user.getUserConfig());
                } catch (Exception e1) {
                    throw new PortalException(e1.getMessage(), e1);
                }
                // Only config.xml is rewritten; info.xml, including LAST_LOGIN, stays as it is on
                // disk.
                saveStringToFile(configInfo, userdirstr + "/config.xml");
            }
        }
    }

    /**
     * 存储字符串到文件
     * @param str
     * @param filename
     */
    public void saveStringToFile(String str, String filename) throws PortalException {
        try {
            // Opening the stream truncates any existing file. Closing the writer flushes its
            // buffer before the stream itself is closed. Any failure is logged and rethrown as
            // PortalException.
            FileOutputStream outs = new FileOutputStream(filename);
            OutputStreamWriter writer = new OutputStreamWriter(outs, "UTF-8");
            writer.write(str);
            writer.close();
            outs.close();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new PortalException(e.getMessage(), e);
        }
    }
    /**
       * @see com.syvatia.newportal.om.PortalUserManager#checkPassword(com.syvatia.newportal.om.LoginUser, java.lang.String)
       */
    public LoginUser checkPassword(LoginUser user, String password) throws PasswordErrorException, PortalException {
        // No password is kept for these users, so none is checked here and null is returned.
        return null;
    }

    /**
     * 从XML文件读取所有 parameter 元素, 以 name 属性为键, 文本为值.
     * @return 参数表, 读取失败时可能为空.
     */
    public Map getInfoFromXML(String filename) {
        // The result is never null; if the file is missing or not well formed, the error is logged
        // and the map is empty. Each parameter element maps its name attribute to its text, so a
        // later duplicate name overwrites an earlier one, and an element without a name is stored
        // under a null key.
        Map params = new HashMap();
        try {
            FileInputStream is = new FileInputStream(filename);
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(is);
            int size = doc.getRootElement().getChildren("parameter").size();
            for (int i = 0; i < size; i++) {
                Element e = (Element) doc.getRootElement().getChildren("parameter").get(i);
                String name = e.getAttributeValue("name");
                String value = e.getText();
                params.put(name, value);
            }
        } catch (JDOMException ex) {
            log.error(ex.getMessage(), ex);
        } catch (FileNotFoundException fe) {
            log.error(fe.getMessage(), fe);
        }
        return params;
    }
    /**
     * Comparing canonical paths resolves ".." segments. Requiring the base plus a separator as the
     * prefix also rejects the base folder itself and sibling folders such as users2. An
     * IOException counts as outside the base.
     */
    private boolean isUserDir(File usersBase, File userdir) {
        try {
            String base = usersBase.getCanonicalPath();
            String dir = userdir.getCanonicalPath();
            return dir.startsWith(base + File.separator);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }
    static private final Category log = Category.getInstance(DefaultPortalUserManager.class);
    /**
     * Key into the user info map; it is read as text from info.xml and replaced by a Date in
     * loadUser.
     */
    private final String LAST_LOGIN = "LAST_LOGIN";
    public LoginUser deleteUser(String loginName) throws UserNotFoundException, PortalException {
        return null;
    }
    public boolean userExist(String loginName) {
        return false;
    }
    private boolean userbgExist(String loginName) {
        return true;
    }
    public String showBackground(String loginName, String filepath, String urlpath, HttpServletResponse response) {
        return null;
    }
    public void setBackground(String loginName, String fileType, long fileDate, String fileName) {
    }
    private void addBackground(String loginName, String fileType, long fileDate, String fileName) {
    }
    private void modBackground(String loginName, String fileType, long fileDate, String fileName) {
    }
    public void adduseNum(String channelid) {
    }
	public Map loadUsers(List users) throws UserNotFoundException, PortalException {
		return null;
	}
}
