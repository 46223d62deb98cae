/*
 * Keeps each portal user's configuration as XML text in an Oracle CLOB column, and each user's
 * background image as a BLOB. loadUser reads a user's XML and unmarshals it with Castor, using the
 * userconfig-mapping file under the web application's real path. When no row exists, it falls back
 * to the stored default-user XML or to a blank config file. saveUser marshals the config back and
 * inserts or updates depending on whether a row already exists. Every LOB write first stores an
 * empty LOB, then selects the row for update and streams the content into the returned locator.
 * The XML for the exact name "guest" is also put in a cache region whenever it is read from the
 * database or updated. Background lookups copy the BLOB into a file under a caller-given directory
 * and return a URL under a caller-given prefix.
 */
package com.syvatia.newportal.om;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cache.CacheUtil;
import com.syvatia.newportal.db.DataSourceNotFoundException;
import com.syvatia.newportal.db.DatabaseProcessException;
import com.syvatia.newportal.db.DatabaseService;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.db.HandlePreparedStatement;
import com.syvatia.newportal.db.HandlePreparedStatement2;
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
import java.io.Writer;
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

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.log4j.Category;

public class DBPortalUserManager extends PortalUserManager{
    private static Category log =
	Category.getInstance(DBPortalUserManager.class);
    /**
     * Every query below compares upper(loginname) or upper(userid) with upper(?), so stored names
     * match regardless of case.
     */
    public final static String PORTAL_USER_CONFIG_TABLE ="t_portal_userconfig";
    public final static String PORTAL_CHANNELS ="t_portal_channels";
    public final static String PORTAL_BACKGROUND ="t_portal_background";
    public DBPortalUserManager() {
    }

    /**
     * Its row is the template copied to new users, and loadUser also treats any name starting with
     * this prefix as the default user.
     */
    public static final String DEFAULT_USER = "USER_portaluser";

    public LoginUser loadUser(String loginName) throws UserNotFoundException, PortalException {
        // The trimmed name is used for the lookup, the possible insert and the returned LoginUser;
        // a null name throws NullPointerException here.
        loginName = loginName.trim();
        String realpath = Environment.getInstance().getRealPath();
        // Returns null both when no row matches and when the matching rows hold only null content.
        String configinfo = getConfigString(loginName);
        // Fallback example: "alice" with no row gets the default XML, and a row is inserted for
        // "alice" so later loads read her own copy; "ROLE_x" and "GROUP_x" get the blank file each
        // time and nothing is stored; names with the DEFAULT_USER prefix get the default XML
        // without a new row.
        if (configinfo == null) {
            //用户配置不存在 复制匿名用户配置
            if(loginName.startsWith(DEFAULT_USER)){
                configinfo = getDefaultUserConfig();
            }else if( loginName.startsWith("ROLE_") ){
                //role需要为空配置
                configinfo = getBlankConfig();
            }else if(loginName.startsWith("GROUP_")){
                //group需要为空配置
                configinfo = getBlankConfig();
            }else {
                configinfo = getDefaultUserConfig();
                //保存为用户配置
                addConfigString(loginName, configinfo);
            }
        }
        String mapfile = realpath
        + "/WEB-INF/conf/userconfig-mapping.xml";
        UserConfigData ucd;
        try {
            ucd = (UserConfigData)
                    CastorUtil.getObjectFromXMLString(
                            mapfile,
                            configinfo);
        } catch (Exception e1) {
	    	log.error(e1.getMessage(),e1);
            // Any Castor failure, such as malformed XML, is logged and surfaces as a
            // PortalException that names the user.
            throw new PortalException("load user '"+loginName+"' config error!",e1);
        }

        LoginUser user = new LoginUser();
        user.setLoginName(loginName);
        user.setUserConfig(ucd);
        return user;
    }
    private String getDefaultUserConfig() throws PortalException{
        // After the first call seeds the DEFAULT_USER row from the blank file, later calls are
        // served from the database alone.
        String configinfo = getConfigString(DEFAULT_USER);
        if(configinfo != null){
            return configinfo;
        }
        configinfo = getBlankConfig();
        if(configinfo == null){
            // Reached when the blank file cannot be read, since getBlankConfig returns null in
            // that case.
            throw new PortalException("load blank config error!");
        }
        addConfigString(DEFAULT_USER, configinfo);
        return configinfo;
    }
    /**
     * Reads the whole blank template as UTF-8 in 1024-character chunks; any open, encoding or read
     * error is logged and yields null instead of an exception.
     */
    public String getBlankConfig(){
        String realpath = Environment.getInstance().getRealPath();
        String filename = realpath+"/WEB-INF/users/blank/config.xml";
        File file = new File(filename);
        try {
            FileInputStream fin = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fin,"UTF-8");
            StringBuffer sbuf = new StringBuffer();
            char[] b = new char[1024];
            int read;
            while ((read = isr.read(b,0,1024)) > 0) {
                sbuf.append(b,0,read);
            }
            b = null;
            isr.close();
            fin.close();
            return sbuf.toString();
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(),e);
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage(),e);
        } catch (IOException e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }

    /**
     * Overwrites an existing row's XML; a null configInfo is logged and changes nothing, and for
     * "guest" the cache is refreshed before the database write.
     */
    private void modifyConfigString(final String loginName, final String configInfo) throws DatabaseProcessException{
        if(configInfo==null){
            log.debug(loginName+"'s config is null!");
            return;
        }
        if("guest".equals(loginName)){
            // 24*3600*1000 is the number of milliseconds in one day; the same value is used when
            // getConfigString caches the guest XML.
            CacheUtil.put("GUEST_CONFIG", "guest", configInfo, 24*3600*1000);
        }
	log.debug("modify config string. userid='"+loginName+"'");
        // HandlePreparedStatement2 also hands over the connection, so the select for update runs
        // on the same connection that just emptied the CLOB.
        com.syvatia.newportal.db.DbUtil.execute(
                "portal",
                "update " + PORTAL_USER_CONFIG_TABLE +
                " set content=empty_clob() where upper(loginname)=upper(?)",
                new HandlePreparedStatement2(){
            public void process(PreparedStatement preparedStatement,Connection con) throws SQLException{
                preparedStatement.setString(1, loginName);
                preparedStatement.execute();
                String sql = "select content from "+PORTAL_USER_CONFIG_TABLE +
                " where upper(loginname)=upper(?) for update";
                // The parameter variable is reused for the second statement, and the finally block
                // below closes this select statement.
                preparedStatement = con.prepareStatement(sql);
                preparedStatement.setString(1, loginName);
                ResultSet rs = null;
                try {
                    rs = preparedStatement.executeQuery();
                    CLOB clob = null;
                    // If several rows match case-insensitively, only the first returned row
                    // receives the new XML.
                    if(rs.next()){
                        clob = (CLOB)rs.getClob("content");
                    }
                    if(clob!=null){
                        // Characters written through the locator's stream go into the row locked
                        // by for update; flush and close push the rest to the database.
                        Writer wr = clob.getCharacterOutputStream();
                        wr.write(configInfo);
                        wr.flush();
                        wr.close();
                    }
                } catch (IOException e) {
                    // Wraps the IOException so it fits the process signature, keeping only its
                    // message.
                    throw new SQLException(e.getMessage());
                }finally{
                    DbUtil.close(rs);
                    DbUtil.close(preparedStatement);
                }
            }
        });
    }
    /**
     * Inserts a fresh row under the trimmed name; a null config or a null or blank name is a
     * no-op.
     */
    private void addConfigString(final String loginName, final String configInfo) throws DatabaseProcessException {
        if(configInfo==null || loginName == null || loginName.trim().length()<1){
            log.debug(loginName+"'s config is null!");
            return;
        }
        log.debug("add config string. userid='"+loginName+"'");
        final String trimmedName = loginName.trim();
        DbUtil.execute(
                "portal",
                "insert into "+PORTAL_USER_CONFIG_TABLE + " (loginname, content) values (?, empty_clob())",
                new HandlePreparedStatement2(){
            public void process(PreparedStatement preparedStatement,Connection con) throws SQLException {
                preparedStatement.setString(1, trimmedName);
                // The insert stores an empty CLOB, and the select for update that follows fetches
                // its writable locator.
                preparedStatement.executeUpdate();
                String sql = "select content from "+PORTAL_USER_CONFIG_TABLE +
                " where upper(loginname)=upper(?) for update";
                preparedStatement = con.prepareStatement(sql);
                preparedStatement.setString(1, trimmedName);
                ResultSet rs = null;
                try{
                    rs = preparedStatement.executeQuery();
                    CLOB clob = null;
                    if(rs.next()){
                        clob = (CLOB)rs.getClob("content");
                        if(clob != null){
                            Writer wr = clob.getCharacterOutputStream();
                            wr.write(configInfo);
                            wr.flush();
                            wr.close();
                        }
                    }
                } catch (IOException e) {
                    throw new SQLException(e.getMessage());
                }finally{
                    DbUtil.close(rs);
                    DbUtil.close(preparedStatement);
                }

            }
        });
    }

    /**
     * Returns the first non-null CLOB text among matching rows. Only the exact, case-sensitive
     * name "guest" is served from the cache, while the database match ignores case.
     */
    private static String getConfigString(final String loginName) throws DatabaseProcessException{
        boolean isGuest = "guest".equals(loginName);
        String cachedConfig = null;
        if(isGuest){
            cachedConfig = (String)CacheUtil.get("GUEST_CONFIG", "guest");
            if(cachedConfig != null) return cachedConfig;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select content from ").append(PORTAL_USER_CONFIG_TABLE).append(" where upper(loginname)=upper(?)");
	log.debug("get configString:"+sql);
        final List clist = new ArrayList();
            DbUtil.execute(
                    "portal",
                    sql.toString(),
                new HandlePreparedStatement(){
                public void process(PreparedStatement preparedStatement) throws SQLException {
                    preparedStatement.setString(1, loginName);
                    ResultSet resultSet = null;
                    try{
                        resultSet = preparedStatement.executeQuery();
                        while(resultSet.next()){
                            CLOB clob = (CLOB)resultSet.getClob("content");
                            if(clob!=null)
                                clist.add(clob.getSubString(1, (int)clob.length()));
                        }
                    }finally{
                        DbUtil.close(resultSet);
                    }
                }
            });
        if(clist.size()<1) return null;
        if(isGuest){
            // Caches what the database returned, so the next guest read skips the query until the
            // entry is gone.
            CacheUtil.put("GUEST_CONFIG", "guest", (String)clist.get(0), 24*3600*1000);
        }
        return (String)clist.get(0);
    }

    /**
     * Deletes every row whose name matches the trimmed name case-insensitively; a null or blank
     * name returns without touching the database.
     */
    private static void deleteConfigString(String loginName) throws DatabaseProcessException{
        if(loginName ==null || loginName.trim().length()<1){

            return;
        }
        final String trimmedName = loginName.trim();
        log.debug("delete config:"+trimmedName+":");
            DbUtil.execute(
                    "portal",
                    "delete from " + PORTAL_USER_CONFIG_TABLE +
                    " where upper(loginname) = upper(?)",
                    new HandlePreparedStatement(){
                    public void process(PreparedStatement pstmt) throws SQLException {
                        pstmt.setString(1, trimmedName);
                        pstmt.execute();
                    }
                });
    }

    public void saveUser(LoginUser user) throws PortalException {
        // Only logged-in users are written; a null user or one not logged in is logged and
        // silently ignored.
        if(user==null || !user.hasLoggedIn()){
            if(user==null)
            log.debug("user==null");
            else
            log.debug(user.getLoginName()+" is not loggedin!");
            return;
        }
        log.info("save user '"+user.getLoginName()+"' config.");
        String realpath = Environment.getInstance().getRealPath();
        String mapfile = realpath
        + "/WEB-INF/conf/userconfig-mapping.xml";
        String configInfo;
        try {
            //将数据转换为 xml
            configInfo = CastorUtil.saveObjectToXMLString(mapfile,user.getUserConfig());
        } catch (Exception e) {
            throw new PortalException(e.getMessage(),e);
        }
        // This extra read only decides the path: the first save of "bob" inserts a row, and later
        // saves update it.
        String tmp = getConfigString(user.getLoginName());
        if(tmp==null)
            addConfigString(user.getLoginName(),configInfo);
        else
            modifyConfigString(user.getLoginName(),configInfo);
    }

    /**
     * @see com.syvatia.newportal.om.PortalUserManager#checkPassword(com.syvatia.newportal.om.LoginUser, java.lang.String)
     */
    public LoginUser checkPassword(LoginUser user, String password) throws PasswordErrorException, PortalException {
        // Returns null for any user and password; no check is performed here.
        return null;
    }

    /**
     * @see com.syvatia.newportal.om.PortalUserManager#deleteUser(java.lang.String)
     */
    public LoginUser deleteUser(String loginName) throws UserNotFoundException, PortalException {
        // Removes only the stored configuration and returns null instead of a LoginUser.
        deleteConfigString(loginName);
        return null;
    }

    /**
     * @see com.syvatia.newportal.om.PortalUserManager#userExist(java.lang.String)
     */
    public boolean userExist(final String loginName) {
        // Adds one marker per matching row, so true means at least one row; a database error is
        // logged and reported as false.
        final List clist = new ArrayList();
        try {
            DbUtil.execute(
                "portal",
                "select loginname from " + PORTAL_USER_CONFIG_TABLE +
                " where upper(loginname) = upper(?)",
                new HandlePreparedStatement(){
                public void process(PreparedStatement preparedStatement) throws SQLException {
                    preparedStatement.setString(1, loginName);
                    ResultSet resultSet = null;
                    try{
                        resultSet = preparedStatement.executeQuery();
                        while(resultSet.next()){
                            clist.add(new Boolean(true));
                        }
                    }finally{
                        DbUtil.close(resultSet);
                    }
                }
            });
        } catch (DatabaseProcessException e) {
            log.error(e.getMessage(),e);
        }
        if(clist.size()<1) return false;
        return true;
    }


/**
* 增加用户背景文件
 * @Param: @param loginName 用户名
 * @Param: @param fileType  背景文件类型
 * @Param: @param fileDate  背景文件最后修改时间
 * @Param: @param fileName  背景文件路径和名称
 */
  public void setBackground(String loginName,String fileType,long fileDate,String fileName){
  // Chooses insert or update by looking for an existing background row; both paths end in
  // modBackground writing the BLOB.
  if(!userbgExist(loginName))
  addBackground(loginName,fileType,fileDate,fileName);
  else modBackground(loginName,fileType,fileDate,fileName);

 }
 /**
 *用户背景文件是否存在
 * */
 private boolean userbgExist(final String loginName){
  // Keeps the userid of the last matching row; a null or whitespace-only id, or a database error,
  // counts as not existing.
  final UserBgInfo ubi = new UserBgInfo();
  try {
   DbUtil.execute(
    "portal",
    "select userid from " + PORTAL_BACKGROUND +
    " where upper(userid)=upper(?)",
    new HandlePreparedStatement() {
     public void process(PreparedStatement pstmt) throws SQLException {
      pstmt.setString(1,loginName);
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
    }
   );
  } catch (DatabaseProcessException e) {
   log.error(e.getMessage(),e);
  }
   if(removenull(ubi.getUserid()).equals("")) return false;
   else return true;


 }

 /**
  *  执行sql语句--增加用户背景表记录
  * */
 private void addBackground(final String loginName,final String fileType,final long fileDate,final String fileName){
  // Creates the row with the file type and an empty BLOB, then lets modBackground fill the BLOB
  // and the date; database errors are printed, not rethrown.
  try {
   com.syvatia.newportal.db.DbUtil.execute("portal","insert into t_portal_background(userid,filetype,background) values(?,?,empty_blob())",
     new HandlePreparedStatement(){
      public void process(PreparedStatement pstmt) throws SQLException {
       pstmt.setString(1,loginName);
       pstmt.setString(2,fileType);
       pstmt.execute();
      }
     }
    );
   modBackground(loginName,fileType,fileDate,fileName);
  } catch (DatabaseProcessException e) {
   e.printStackTrace();
  }
 }
 /**
  * 修改用户背景表记录
  * */
 private void  modBackground(final String loginName,final String fileType,final long fileDate,final String fileName){
  final UserBgInfo ubi = new UserBgInfo();
  // Runs with its own connection and transaction because the select for update and the BLOB update
  // must be committed together.
  DatabaseService dservice = (DatabaseService)
    ServicesManager.getInstance().getService(DatabaseService.class);
   DataSource ds = null;
   try {
    ds = dservice.getDataSource("portal");
   } catch (DataSourceNotFoundException e) {
    log.error(e.getMessage(), e);
    return;
   }
   Connection con = null;

   try {
    con = ds.getConnection();
    // The original auto-commit setting is saved so it can be restored after the commit.
    boolean defaultCommit = con.getAutoCommit();
    con.setAutoCommit(false);
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {
     //同行锁住将要更新的行
     pstmt = con.prepareStatement("select background from t_portal_background where upper(userid)=upper(?) for update");
     pstmt.setString(1,loginName);
     rs = pstmt.executeQuery();
      if (rs.next())
       {
        ubi.setBackground(rs.getBlob(1));
       }
      rs.close();
      try {
       File f = new File(fileName);
       FileInputStream fin = new FileInputStream(f);
       pstmt = con.prepareStatement("update t_portal_background set background=?,filetype=?,filedate=? where upper(userid)=upper(?)");
       // Bytes written through the locator's output stream go directly into the locked BLOB; the
       // update below stores the locator again together with the type and date.
       OutputStream outfei = ((BLOB)ubi.getBackground()).getBinaryOutputStream();
       // The buffer is sized from available() on the open file stream, and the file is read with a
       // single read call.
       byte[] data = new byte[fin.available()];
       fin.read(data);
       outfei.write(data);
       fin.close();
       outfei.close();
      pstmt.setBlob(1, ubi.getBackground());
      pstmt.setString(2,fileType);
      // filedate receives the caller's long value unchanged, and showBackground later compares it
      // with the cached file's lastModified time.
      pstmt.setLong(3,fileDate);
      pstmt.setString(4,loginName);
      pstmt.executeUpdate();
      pstmt.close();
      } catch (IOException e) {
       e.printStackTrace();
      }
     } finally {
      try { if (pstmt != null) pstmt.close(); } catch (Exception e) {}
      }
     // Commit makes the BLOB contents and the other columns visible together and releases the row
     // lock.
     con.commit();
     con.setAutoCommit(defaultCommit);
   } catch (SQLException e) {
      // Any SQLException rolls back the whole change, BLOB bytes included, and is logged rather
      // than thrown.
      try { if (con != null) con.rollback(); } catch (SQLException e1) {
       log.error(e1.getMessage(), e);
      }
     log.error(e.getMessage(), e);
   } finally {
      try { if (con != null) con.close(); } catch (Exception e) {}
    }
  }
 /**
 *从用户背景表取出并显示用户背景
 **/
   public String showBackground(final String loginName,final String filepath,final String urlpath,HttpServletResponse response){
    // Materialises the BLOB as filepath + userid + "." + filetype; for example "/bg/", "ALICE" and
    // "jpg" give "/bg/ALICE.jpg". It copies only when the file is missing or its lastModified
    // differs from the stored filedate.
    final UserBgInfo ubi = new UserBgInfo();
    String fileall = "";
    // Values for the follow-up date update are written into this final array because the anonymous
    // callback cannot assign outer locals.
    final String[] _update = new String[2];
    try {
     com.syvatia.newportal.db.DbUtil.execute("portal","select * from t_portal_background where upper(userid)=upper(?)",
     new HandlePreparedStatement(){
      public void process(PreparedStatement pstmt) throws SQLException {
       pstmt.setString(1,loginName);
       ResultSet rs = pstmt.executeQuery();
       if(rs.next()){
         String userid = rs.getString("userid");
         String fileType = rs.getString("filetype");
         long fileDate = rs.getLong("fileDate");
         ubi.setFiletype(fileType);
         ubi.setUserid(userid);
         try
         {
          // A file whose lastModified equals the stored date is left untouched.
          File userbg = new File(filepath+userid+"."+fileType);
          if(!userbg.exists()){
           InputStream in = rs.getBinaryStream("background");
           OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
           byte[] b = new byte[1024];
           int read;
           while ((read = in.read(b)) != -1){
            o.write(b, 0, read);
            o.flush();
           }
           in.close();
           o.close();
           }else if(userbg.lastModified()!=fileDate){
            InputStream in = rs.getBinaryStream("background");
            OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
            byte[] b = new byte[1024];
            int read;
            while ((read = in.read(b)) != -1){
             o.write(b, 0, read);
             o.flush();
            }
            in.close();
            o.close();
            // File.lastModified queries the file system again, so this is the time after the
            // rewrite, not the value compared above.
            _update[0] = String.valueOf(userbg.lastModified());
            _update[1] = userid;
           }
         }catch (IOException e) {
          e.printStackTrace();
         }
        }
        rs.close();
        pstmt.close();
      }

     }
     );
     // Runs only when the date-mismatch branch rewrote the file, as a separate statement after the
     // read has finished.
     if(_update[0] != null){
      DbUtil.execute("portal", "update t_portal_background set fileDate=? where upper(userid)=upper(?)",
       new HandlePreparedStatement(){
        public void process(PreparedStatement pstmt) throws SQLException {
         pstmt.setString(1, _update[0]);
         pstmt.setString(2, _update[1]);
         pstmt.execute();
        }
       });
     }
    } catch (DatabaseProcessException e) {
     e.printStackTrace();
    }
    //已有用户背景
    if(!removenull(ubi.getFiletype()).equals("")){
      File fileb =new File(filepath+loginName+"."+ubi.getFiletype());
      if(fileb.exists()){
       fileall = urlpath+loginName+"."+ubi.getFiletype();
      }
      else{
       fileall = urlpath+"nobg.gif"; //用户已无背景文件
      }
     return fileall;
    }
    else return null; //用户没有增加背景
   }
   public String bak_showBackground(final String loginName,final String filepath,final String urlpath,HttpServletResponse response){
    final UserBgInfo ubi = new UserBgInfo();
    String fileall = "";
    try {
     com.syvatia.newportal.db.DbUtil.execute("portal","select * from t_portal_background where upper(userid)=upper(?)",
     new HandlePreparedStatement(){
      public void process(PreparedStatement pstmt) throws SQLException {
       pstmt.setString(1,loginName);
       ResultSet rs = pstmt.executeQuery();
       while(rs.next()){
         String userid = rs.getString("userid");
         String fileType = rs.getString("filetype");
         long fileDate = rs.getLong("fileDate");
         ubi.setFiletype(fileType);
         ubi.setUserid(userid);
         try
         {
          File userbg = new File(filepath+userid+"."+fileType);
          if(userbg.exists()){
           // Equal dates mean the cached file is current, so the row is skipped.
           if(userbg.lastModified()==fileDate){
            //文件最后修改时间相同，说明没修改过，不从背景写文件
             continue;
            }
          else{
           response.reset();
           response.setContentType("image/*");
           InputStream in = rs.getBinaryStream("background");
           OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
           byte[] b = new byte[1024];
           int read;
           while ((read = in.read(b)) != -1){
            o.write(b, 0, read);
            o.flush();
           }
           in.close();
           o.close();
           final String _fileDate = String.valueOf(userbg.lastModified());
           final String _userid = userid;
           try {
            // Nested update issued from inside the read callback; here userid is matched exactly,
            // without upper().
            com.syvatia.newportal.db.DbUtil.execute("portal","update t_portal_background set fileDate=? where userid=?",
             new HandlePreparedStatement(){
              public void process(PreparedStatement upstmt) throws SQLException {
               upstmt.setString(1, _fileDate);
               upstmt.setString(2, _userid);
               upstmt.execute();
              }
             });
           } catch (DatabaseProcessException e) {
            e.printStackTrace();
           }
           }
          }
         else{
          response.reset();
          response.setContentType("image/*");
          InputStream in = rs.getBinaryStream("background");
          OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
          byte[] b = new byte[1024];
          int read;
          while ((read = in.read(b)) != -1){
           o.write(b, 0, read);
           o.flush();
          }
          in.close();
          o.close();
         }
         }catch (IOException e) {
          e.printStackTrace();
         }
        }
        rs.close();
      }

     }
     );
    } catch (DatabaseProcessException e) {
     e.printStackTrace();
    }

    //已有用户背景
    if(!removenull(ubi.getFiletype()).equals("")){
      File fileb =new File(filepath+loginName+"."+ubi.getFiletype());
      if(fileb.exists()){
       fileall = urlpath+loginName+"."+ubi.getFiletype();
      }
      else{
       fileall = urlpath+"nobg.gif"; //用户已无背景文件
      }
     return fileall;
    }
    else return null; //用户没有增加背景

   }


  /**
    * 在t_portal_channels更新频道使用率usenum
    */
   public void adduseNum(final String channelid){
    // Adds one to usenum for the exact channelid; an unknown id updates no rows, and errors are
    // printed, not thrown.
    try {
	com.syvatia.newportal.db.DbUtil.execute(
		"portal",
		"update t_portal_channels set usenum=usenum+1 where channelid=?",
		new HandlePreparedStatement(){
			public void process(PreparedStatement pstmt) throws SQLException {
				pstmt.setString(1,channelid);
				pstmt.execute();
			}
		});
    } catch (DatabaseProcessException e) {
     e.printStackTrace();
    }

   }
   /**
    *处理null值
    * */
   public String removenull(String value){
   	// Maps null to "" and trims anything else, so " jpg " becomes "jpg" and null becomes "".
   	if(value==null) value ="";
	if(!value.equals("")) value = value.trim();
	return value;
   }
	/*
	 * @see com.syvatia.newportal.om.PortalUserManager#loadUsers(java.util.List)
	 */
	public Map loadUsers(final List list) throws UserNotFoundException, PortalException {
		// Loads many users in one query: three names give "upper(?), upper(?), upper(?)", bound in
		// list order. Names without a row are absent from the result and get no default config; a
		// null or empty list returns an empty map without a query.
		final Map usersConfig = new HashMap();
		Map users = new HashMap();
		if(list==null || list.size()<1) return users;

		StringBuffer placeholders = new StringBuffer();
		final int listlen = list.size();
		for(int i=0;i<listlen;++i){
			placeholders.append("upper(?)");
			if(i<listlen-1) placeholders.append(", ");
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select loginname, content from ").append(PORTAL_USER_CONFIG_TABLE).append(" where upper(loginname) in (").append(placeholders.toString()).append(")");
		log.debug("get users sql:"+sql.toString());
		final String realpath = Environment.getInstance().getRealPath();
		DbUtil.execute(
				"portal",
				sql.toString(),
				new HandlePreparedStatement(){
			public void process(PreparedStatement preparedStatement) throws SQLException{
				for(int i=0;i<listlen;++i){
					preparedStatement.setString(i+1, (String)list.get(i));
				}
				ResultSet rs = null;
				try{
					rs = preparedStatement.executeQuery();
					while(rs.next()){
						// Keys come from the stored loginname, and rows with null content are
						// skipped.
						String loginName = rs.getString("loginname");
						CLOB clob = (CLOB )rs.getClob("content");
						if(clob!=null)
							usersConfig.put(loginName, clob.getSubString(1, (int)clob.length()));
					}
				}finally{
					DbUtil.close(rs);
				}
			}
		});
		String mapfile = realpath+ "/WEB-INF/conf/userconfig-mapping.xml";
		for(Iterator it = usersConfig.keySet().iterator(); it.hasNext();){
			String loginName = (String)it.next();
			String configinfo = (String)usersConfig.get(loginName);
			UserConfigData ucd;
			try {
				ucd = (UserConfigData)
						CastorUtil.getObjectFromXMLString(
								mapfile,
								configinfo);
			} catch (Throwable e1) {
				log.error(e1.getMessage(),e1);
				// A config that fails to unmarshal is logged and skipped so the remaining users
				// still load.
				continue;
			}
			LoginUser user = new LoginUser();
			user.setLoginName(loginName);
			user.setUserConfig(ucd);
			// Keys are upper-cased so callers can look users up without knowing the stored case.
			users.put(loginName.toUpperCase(), user);
		}
		return users;
	}
}
