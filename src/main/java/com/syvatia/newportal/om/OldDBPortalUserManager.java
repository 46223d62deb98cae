/*
 * Keeps each portal user's configuration as an XML string in a database table reached through the
 * "portal" data source, and turns it into a user object through a Castor mapping file. loadUser
 * reads the stored string, falling back to a template row that is seeded from a blank file on
 * disk, and saveUser serializes the config back, choosing insert or update by first reading the
 * row. The guest user's string is also held in a cache region, filled on read and refreshed on
 * modify. A second group of methods stores per-user background images as blobs in another table,
 * copies them into files under a given directory, and returns a URL to show. Most lookups compare
 * upper-cased names, so matching ignores case.
 */
package com.syvatia.newportal.om;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cache.CacheUtil;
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
import java.io.StringReader;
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

import oracle.sql.BLOB;

import org.apache.log4j.Category;

/**
 * 兼容老的oracle数据库的门户用户管理器
 * 
 */
public class OldDBPortalUserManager extends PortalUserManager {
	/**
	 * Shared by all instances; many database and file errors below are only logged or printed
	 * rather than thrown to the caller.
	 */
	private static Category log = Category.getInstance(OldDBPortalUserManager.class);

	/** 保存用户配置信息表的名称 */
	public static final String PORTAL_USER_CONFIG_TABLE = "T_portal_userconfig";

	/** 门户栏目注册表 */
	public static final String PORTAL_CHANNELS = "t_portal_channels";

	/** 用户背景表 */
	public static final String PORTAL_BACKGROUND = "t_portal_background";

	/** 使用默认门户用户作为模版的用户名 */
	public static final String DEFAULT_USER = "USER_portaluser";

	/**
	 * 实现父类的方法，登录成功后才调用这个方法。
	 * 查找指定的用户的配置，如果存在， 就从配置文件中读取配置信息。如果不存在，就用默认的配置信息。
	 * 
	 * @param loginName
	 *            要装载的用户名
	 * @exception UserNotFoundException
	 *                因为实现跟数据无关，本方法不抛出异常。
	 * @return 用户配置信息
	 */
	public LoginUser loadUser(String loginName) throws UserNotFoundException, PortalException {
		// Trimming first makes " alice " and "alice" read the same row; a null loginName throws
		// NullPointerException here.
		loginName = loginName.trim();
		String realpath = Environment.getInstance().getRealPath();
		// Null means no row matched (case-insensitively); for "guest" the value may come from the
		// cache instead of the database.
		String configinfo = getConfigString(loginName);
		if (configinfo == null) {
			// The prefix decides whether the missing config gets stored: template-user names and
			// role or group names get a config without a row under their own name, while any other
			// name gets a copy of the template inserted for it.
			if(loginName.startsWith(DEFAULT_USER)){//添加用户
				configinfo = getDefaultUserConfig();
			}else if(loginName.startsWith("ROLE_")){//添加角色
				// Nothing is stored for roles or groups, so each load rereads the blank file until
				// a save writes a row.
				configinfo = getBlankConfig();
			}else if(loginName.startsWith("GROUP_")){//添加用户组
				configinfo = getBlankConfig();
			}else{//添加用户
				//读取公共配置数据库的数据,并保存在新的用户
				configinfo = getDefaultUserConfig();
				// The insert happens before parsing, so this user's row exists even if the
				// template later fails to parse.
				addConfigString(loginName, configinfo);
			}
		}
		// The same mapping path is built in saveUser and loadUsers, so reading and writing go
		// through one mapping.
		String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";
		UserConfigData ucd;
		try {
			// Any parsing failure is logged and wrapped in a PortalException that names the user.
			ucd = (UserConfigData) CastorUtil.getObjectFromXMLString(mapfile, configinfo);
		} catch (Exception e1) {
			log.error(e1.getMessage(), e1);
			throw new PortalException("load user '" + loginName + "' config error!", e1);
		}
		// A new LoginUser is built on each call; parsed objects are not kept here.
		LoginUser user = new LoginUser();
		user.setLoginName(loginName);
		user.setUserConfig(ucd);
		return user;
	}

	/**
	 * 返回默认的用户配置信息。如果数据库中还没有默认配置，就读取空白配置并保存为默认配置。
	 * 
	 * @return 默认配置信息（xml格式的配置文件）
	 * @throws PortalException
	 *             如果读取默认配置信息时出错。
	 */
	private String getDefaultUserConfig() throws PortalException {
		// The template is an ordinary row of the same table keyed by DEFAULT_USER. Example: the
		// first load of "alice" finds neither "alice" nor the template, so the blank file is read,
		// stored as the template, and then stored again as alice.
		String configinfo = getConfigString(DEFAULT_USER);
		if (configinfo != null) return configinfo;
		configinfo = getBlankConfig();
		// Null means the blank file could not be found, decoded or read.
		if (configinfo == null) {
			throw new PortalException("load blank config error!");
		}
		// Once the template row exists, later calls return it without touching the file.
		addConfigString(DEFAULT_USER, configinfo);
		return configinfo;
	}

	/**
	 * 从文件中读取没有初始化的用户配置信息。
	 * 
	 * @return 初始化的用户配置信息（xml格式的配置文件）。如果读取出错就返回空（null）。
	 */
	public String getBlankConfig() {
		// Reads WEB-INF/users/blank/config.xml under the web root, decoded as UTF-8.
		String realpath = Environment.getInstance().getRealPath();
		String filename = realpath + "/WEB-INF/users/blank/config.xml";
		File file = new File(filename);
		try {
			FileInputStream fin = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
			StringBuffer sbuf = new StringBuffer();
			char[] b = new char[1024];
			int read;
			// read returns -1 at end of stream, ending the loop; only the count actually read is
			// appended, so a short last chunk is not padded with stale chars.
			while ((read = isr.read(b, 0, b.length)) > 0) {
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
		return null;
	}

	/**
	 * 修改用户的配置信息。
	 * 
	 * @param loginName
	 *            用户名
	 * @param configInfo
	 *            用户的配置信息。
	 * @throws DatabaseProcessException
	 *             连接数据库产生的异常
	 */
	private void modifyConfigString(final String loginName, final String configInfo)
			throws DatabaseProcessException {
		// A null config is ignored, so this method never writes a null content.
		if (configInfo == null) {
			log.debug(loginName + "'s config is null!");
			return;
		}
		//保存到cache
		if ("guest".equals(loginName)) {
			// Refreshing the cache keeps getConfigString from serving the old guest config after a
			// save; the timeout argument is 3600 * 24 * 1000 = 86,400,000.
			CacheUtil.put("GUEST_CONFIG", "guest", configInfo, 3600 * 24 * 1000L);
		}
		log.debug("modify config string. userid='" + loginName + "'");
		// Both sides are upper-cased, so "Alice" updates a row stored as "ALICE"; if no row
		// matches, nothing is updated and no error is raised here.
		DbUtil.execute("portal","update "+PORTAL_USER_CONFIG_TABLE+" set content=? where upper(loginname)=upper(?)", 
				new HandlePreparedStatement(){
			public void process(PreparedStatement preparedStatement) throws SQLException {
				StringReader sr = new StringReader(configInfo);
				// The content goes in as a character stream whose length is the string's char
				// count; the stream and the length must agree.
				preparedStatement.setCharacterStream(1, sr, configInfo.length());
				preparedStatement.setString(2, loginName);
				preparedStatement.executeUpdate();
			}
		});
	}

	/**
	 * 在数据库中插入新用户的配置信息。如果用户已经存在，会出错。要防止这个问题，在调用这个方法前，要确定用户是不存在的。
	 * 
	 * @param loginName
	 *            用户名
	 * @param configInfo
	 *            配置信息。
	 * @throws DatabaseProcessException
	 *             连接数据库产生的异常
	 */
	private void addConfigString(final String loginName, final String configInfo)
			throws DatabaseProcessException {
		// A null config, a null name or a blank name is a no-op that is only logged at debug
		// level.
		if ((configInfo == null) || (loginName == null) || (loginName.trim().length() < 1)) {
			log.debug(loginName + "'s config is null!");
			return;
		}
		log.debug("add config string. userid='" + loginName + "'");
		// The name is stored trimmed; lookups upper-case but do not trim, though loadUser trims
		// before looking up.
		final String trimmedName = loginName.trim();
		//保存到配置表里
		DbUtil.execute("portal", 
				"insert into "+PORTAL_USER_CONFIG_TABLE+" (loginname, content) values (?, ?)", 
				new HandlePreparedStatement(){
			public void process(PreparedStatement preparedStatement) throws SQLException {
				// Bind order follows the column list (loginname, content).
				preparedStatement.setString(1, trimmedName);
				StringReader sr = new StringReader(configInfo);
				preparedStatement.setCharacterStream(2, sr, configInfo.length());
				preparedStatement.execute();
			}
		});
	}

	/**
	 * 从数据库中读取用户的配置信息。
	 * 匿名用户（guest）的配置先从缓存中读取，缓存中没有时从数据库读取后加到缓存中。
	 * 
	 * @param loginName
	 *            用户名
	 * @throws DatabaseProcessException
	 *             连接数据库产生的异常
	 * @return 用户的配置信息（xml格式的配置文件）。
	 */
	private static String getConfigString(final String loginName) throws DatabaseProcessException {
		// Only the exact lowercase "guest" uses the cache; "Guest" matches the same row but is
		// read from the database each time.
		final boolean isGuest = "guest".equals(loginName);
		if (isGuest) {
			//read from cache
			String str = (String) CacheUtil.get("GUEST_CONFIG", "guest");
			if (str != null) return str;
		}
		// 读取用户信息
		final List clist = new ArrayList();
		DbUtil.execute("portal", "select content from "+PORTAL_USER_CONFIG_TABLE+" where upper(loginname)=upper(?)", 
			new HandlePreparedStatement(){
				public void process(PreparedStatement preparedStatement) throws SQLException {
					preparedStatement.setString(1, loginName);
					ResultSet resultSet = preparedStatement.executeQuery();
					// Only the first matching row is taken; if stored names differ only by case,
					// which one comes first depends on the database's row order.
					if (resultSet.next()) {
						clist.add(resultSet.getString("content"));
					}
					resultSet.close();
				}
		});
		// An empty list means no row; a row whose content is null also returns null, as the list
		// then holds one null element.
		if (clist.size() < 1) return null;
		if (isGuest) {
			//save to Cache
			CacheUtil.put("GUEST_CONFIG", "guest", (String) clist.get(0), 3600 * 24 * 1000L);
		}
		return (String) clist.get(0);
	}

	/**
	 * 把用户的配置信息从数据库中删除。
	 * 
	 * @param loginName
	 *            用户名
	 * @throws DatabaseProcessException
	 *             连接数据库产生的异常
	 */
	private static void deleteConfigString(String loginName) throws DatabaseProcessException {
		// A null or blank name deletes nothing.
		if ((loginName == null) || (loginName.trim().length() < 1)) {
			return;
		}
		final String trimmedName = loginName.trim();
		log.debug("delete config:" + trimmedName + ":");
		// Matching ignores case, as the lookups do; "%" and "_" in the name are plain characters.
		DbUtil.execute("portal", 
				"delete from "+PORTAL_USER_CONFIG_TABLE+" where upper(loginname)=upper(?)",
				new HandlePreparedStatement(){
			public void process(PreparedStatement preparedStatement) throws SQLException {
				preparedStatement.setString(1, trimmedName);
				preparedStatement.executeUpdate();
			}
		});
	}

	/**
	 * 保存用户的配置信息。用户不存在配置时插入新的配置，否则修改已有的配置。
	 * 
	 * @param user
	 *            要保存的用户对象。
	 */
	public void saveUser(LoginUser user) throws PortalException {
		// Only logged-in users are saved; others are logged at debug level and ignored without an
		// error.
		if ((user == null) || (!user.hasLoggedIn()))
		{
			if (user == null) {
				log.debug("user==null");
			} else {
				log.debug(user.getLoginName() + " is not loggedin!");
			}
			return;
		}
		
		log.info("save user '" + user.getLoginName() + "' config.");
		String realpath = Environment.getInstance().getRealPath();
		String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";
		String configInfo;
		try {
			// Serialization errors are rethrown as PortalException carrying the original message
			// and cause.
			configInfo = CastorUtil.saveObjectToXMLString(mapfile, user.getUserConfig());
		} catch (Exception e) {
			throw new PortalException(e.getMessage(), e);
		}
		// The existing row is read only to choose between insert and update; for "guest" the
		// answer may come from the cache.
		String tmp = getConfigString(user.getLoginName());
		if (tmp == null) {
			addConfigString(user.getLoginName(), configInfo);
		} else {
			modifyConfigString(user.getLoginName(), configInfo);
		}
	}

	/**
	 * 检查密码是否正确。当前实现总是返回null。
	 * 
	 * @param user
	 *            要检查的用户。
	 * @param password
	 *            检查的密码。
	 */
	public LoginUser checkPassword(LoginUser user, String password) throws PasswordErrorException, PortalException {
		return null;
	}

	/** 删除用户的配置信息。如果删除不成功则直接抛出该异常。 */
	public LoginUser deleteUser(String loginName) throws UserNotFoundException, PortalException {
		// Only the config row is removed; the background table is left as it is, and the result is
		// null in every case.
		deleteConfigString(loginName);
		return null;
	}


	/** 确定数据库中是否存在该用户的配置信息。 */
	public boolean userExist(final String loginName) {
		// Filled by the handler when a row matches; serves as a flag, as an anonymous class cannot
		// set a local boolean.
		final List clist = new ArrayList();
		try {
			// Errors are logged and reported as "not found"; matching ignores case, as deleting does.
			DbUtil.execute("portal", 
					"select loginname from "+PORTAL_USER_CONFIG_TABLE+" where upper(loginname)=upper(?)",
					new HandlePreparedStatement(){
				public void process(PreparedStatement preparedStatement) throws SQLException {
					preparedStatement.setString(1, loginName);
					ResultSet resultSet = preparedStatement.executeQuery();
					if (resultSet.next()) {
						clist.add(new Boolean(true));
					}
					resultSet.close();
				}
			});
		} catch (DatabaseProcessException e) {
			log.error(e.getMessage(), e);
		}
		// True when at least one row matched the name ignoring case.
		if (clist.size() < 1) return false;
		return true;
	}

	//设置背景
	public void setBackground(String loginName, String fileType, long fileDate, String fileName) {
		// A lookup error makes userbgExist report false, so an insert is then tried.
		if (!userbgExist(loginName)) {
			addBackground(loginName, fileType, fileDate, fileName);
		} else {
			modBackground(loginName, fileType, fileDate, fileName);
		}

	}

	//背景存在否?
	private boolean userbgExist(final String loginName) {
		// Used only as a holder; its userid stays unset when no row matches.
		final UserBgInfo ubi = new UserBgInfo();
		try {
			DbUtil.execute("portal", 
					"select userid from "+PORTAL_BACKGROUND+" where upper(userid)=upper(?)",
					new HandlePreparedStatement(){
				public void process(PreparedStatement pstmt) throws SQLException {
					pstmt.setString(1, loginName);
					ResultSet rs = pstmt.executeQuery();
					if (rs.next()) {
						ubi.setUserid(rs.getString("userid"));
					}
					rs.close();
				}
			});
		} catch (DatabaseProcessException e) {
			log.error(e.getMessage(), e);
		}
		// removenull maps null to "" and trims, so both no row and a stored id of only spaces
		// count as absent.
		if (removenull(ubi.getUserid()).equals("")) {
			return false;
		}
		return true;
	}

	//增加一个background纪录
	private void addBackground(final String loginName, final String fileType, final long fileDate, final String fileName) {
		try {
			// The row is inserted with an empty blob so modBackground has a blob to lock and write
			// the file bytes into; the image data is not part of this insert.
			DbUtil.execute("portal", 
					"insert into "+PORTAL_BACKGROUND+"(userid,filetype,background) values(?,?,empty_blob())",
					new HandlePreparedStatement(){
				public void process(PreparedStatement pstmt) throws SQLException {
						pstmt.setString(1, loginName);
						pstmt.setString(2, fileType);
						pstmt.execute();
				}
			});
			// Runs only if the insert did not throw.
			modBackground(loginName, fileType, fileDate, fileName);
		} catch (DatabaseProcessException e) {
			e.printStackTrace();
		}
	}

	//修改背景
	private void modBackground(final String loginName, final String fileType, final long fileDate, final String fileName) {
		final UserBgInfo ubi = new UserBgInfo();
		// A raw connection is used instead of DbUtil because the locking select, the blob write
		// and the update must share one transaction.
		DatabaseService dservice = (DatabaseService)ServicesManager.getInstance().getService(DatabaseService.class);
		DataSource ds = null;
		try {
			ds = dservice.getDataSource("portal");
		} catch (DataSourceNotFoundException e){
			log.error(e.getMessage(), e);
			return;
		}
		Connection con = null;
		try {
			con = ds.getConnection();
			//关闭自动提交
			boolean defaultCommit = con.getAutoCommit();
			// With auto-commit off, the lock from "for update" is held until the commit below,
			// after which the saved setting is restored.
			con.setAutoCommit(false);    
			
			PreparedStatement pstmt = null;
			try {
				// This select, like the update below and the existence check, compares upper-cased
				// values.
				String selectSQL = "select background from "+PORTAL_BACKGROUND+" where upper(userid)=upper(?) for update";
				// Locks the matching row so the blob obtained here can be written through.
				pstmt = con.prepareStatement(selectSQL);
				pstmt.setString(1, loginName);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					//得到一个Blob的引用
					ubi.setBackground(rs.getBlob(1));
				}
				rs.close();
				try {
					File f = new File(fileName);   //读文件
					FileInputStream fin = new FileInputStream(f); 
					String updateSQL = "update "+PORTAL_BACKGROUND+" set background=?,filetype=?,filedate=? where upper(userid)=upper(?)";
					pstmt = con.prepareStatement(updateSQL);
					//把文件内容写入Blob
					OutputStream outfei = ((BLOB)ubi.getBackground()).getBinaryOutputStream();
					// The buffer is sized by available() and filled with a single read call.
					byte[] data = new byte[fin.available()];
					fin.read(data);
					outfei.write(data); 
					fin.close();
					outfei.close();
					// The same blob is bound back along with the new file type and date.
					pstmt.setBlob(1, ubi.getBackground());
					pstmt.setString(2, fileType);
					pstmt.setLong(3, fileDate);
					pstmt.setString(4, loginName);
					
					pstmt.executeUpdate();
					pstmt.close();
				} catch (IOException e) {
					// An I/O error is only printed; the commit below still runs for whatever was
					// already done.
					e.printStackTrace();
				}
			} finally {
				try {
					// Closes the most recent statement; the select statement's variable was
					// reassigned to the update statement above.
					if (pstmt != null) pstmt.close();
				} catch (Exception e2) {
				}
			}
			//提交修改
			con.commit();
			//恢复原来的自动提交设置
			con.setAutoCommit(defaultCommit);
		} catch (SQLException e) {
			try {
				// On an SQL error the transaction is rolled back so the lock and any partial write
				// are released.
				if (con != null) con.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage(), e);
			}
			log.error(e.getMessage(), e);
		} finally {
			try {
				// The connection is closed in every case, and close errors are ignored.
				if (con != null) con.close();
			} catch (Exception e3) {
			}
		}
	}

	//读出背景保存到文件中
	public String bak_showBackground(final String loginName, final String filepath, final String urlpath, final HttpServletResponse response) {
		// Works like showBackground, but walks every matching row, resets the response and sets an
		// image content type before each copy, and runs the date update inside the query handler.
		final UserBgInfo ubi = new UserBgInfo();
		try {
			String SQL = "select * from "+PORTAL_BACKGROUND+" where upper(userid)=upper(?)";
			DbUtil.execute("portal", SQL, new HandlePreparedStatement(){
				public void process(PreparedStatement pstmt) throws SQLException {
					pstmt.setString(1, loginName);
					ResultSet rs = pstmt.executeQuery();
					//不断地提取  
					while (rs.next()) {
						String userid = rs.getString("userid");
						String fileType = rs.getString("filetype");
						long fileDate = rs.getLong("fileDate");
						//文件名赋值（后缀名）
						ubi.setFiletype(fileType);
						ubi.setUserid(userid);
							try {
								// The local copy is named userid.filetype under filepath, using
								// the userid as stored in the row.
								File userbg = new File(filepath+userid+"."+fileType);
								if (!userbg.exists()) {//不存在于服务器,直接读入
									response.reset();
									response.setContentType("image/*");
									InputStream in = rs.getBinaryStream("background");
									OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
									byte[] b=new byte[1024];
									int read;
									while((read=in.read(b)) != -1) {
										o.write(b,0,read);
										o.flush();
									}
									in.close();
									o.close();
								} else {//存在文件,比较日期
									// A mismatch between the file's modification time and the
									// stored filedate means the blob is copied again.
									if (userbg.lastModified() != fileDate) {//更新了,读入
										response.reset();
										response.setContentType("image/*");
										InputStream in = rs.getBinaryStream("background");
										OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
										byte[] b = new byte[1024];
										int read;
										while ((read = in.read(b)) != -1) {
											o.write(b, 0, read);
											o.flush();
										}
										in.close();
										o.close();
										// The time is read again after rewriting, so the stored
										// date matches the new file and the next call skips the
										// copy unless the file changes.
										final String _fileDate = String.valueOf(userbg.lastModified());
										final String _userid = userid;
										try {
											// This update compares userid exactly, unlike the
											// upper-cased lookups.
											DbUtil.execute("portal", "update "+PORTAL_BACKGROUND+" set fileDate=? where userid=?",
													new HandlePreparedStatement(){
												public void process(PreparedStatement updateStmt) throws SQLException {
													updateStmt.setString(1, _fileDate);
													updateStmt.setString(2, _userid);
													updateStmt.executeUpdate();
												}
											});
										} catch (DatabaseProcessException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
					rs.close();

				}
			});
		} catch (DatabaseProcessException e1) {
			e1.printStackTrace();
		}
		//返回读到的文件名
		if (!removenull(ubi.getFiletype()).equals("")) {
				//先确认是否存在
				File userbg = new File(filepath + loginName + "." + ubi.getFiletype());
				String fileall = "";
				// The path checked and returned uses loginName as passed, not the stored userid.
				if (userbg.exists()) {
					fileall = urlpath + loginName + "." + ubi.getFiletype();//用户背景
				} else {
					fileall = urlpath + "nobg.gif";//普通背景
				}
				return fileall;
		}
		// Null when no row matched or the stored file type is blank.
		return null;
	}

	//更新数据库将用户背景保存到文件中
	public String showBackground(final String loginName, final String filepath, final String urlpath, final HttpServletResponse response) {
		// The one-element arrays carry the update's SQL and parameters out of the query handler,
		// so the update can run after the query call has ended.
		final UserBgInfo ubi = new UserBgInfo();
		String fileall = "";
		final String[] _sql = new String[1];
		final String[] _params = new String[2];
		try {
			String SQL = "select * from "+PORTAL_BACKGROUND+" where upper(userid)=upper(?)";
			DbUtil.execute("portal", SQL, new HandlePreparedStatement(){
				public void process(PreparedStatement pstmt) throws SQLException {
					pstmt.setString(1, loginName);
					ResultSet rs = pstmt.executeQuery();
					// Only the first matching row is used.
					if (rs.next()) {
						String userid = rs.getString("userid");
						String fileType = rs.getString("filetype");
						long fileDate = rs.getLong("fileDate");
						//文件名赋值（后缀名）
						ubi.setFiletype(fileType);
						ubi.setUserid(userid);
						try {
							File userbg = new File(filepath+userid+"."+fileType);
							// With no local file, the blob is always copied out.
							if (!userbg.exists()) {//不存在于服务器,直接读入
								InputStream in = rs.getBinaryStream("background");
								OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
								byte[] b=new byte[1024];
								int read;
								while((read=in.read(b)) != -1) {
									o.write(b,0,read);
									o.flush();
								}
								in.close();
								o.close();
							} else {//存在文件,比较日期
								// Example: stored filedate 1000 and file time 2000 differ, so the
								// file is rewritten and its new time is queued for storing.
								if (userbg.lastModified() != fileDate) {//更新了,读入
									InputStream in = rs.getBinaryStream("background");
									OutputStream o = new FileOutputStream(filepath+userid+"."+fileType);
									byte[] b = new byte[1024];
									int read;
									while ((read = in.read(b)) != -1) {
										o.write(b, 0, read);
										o.flush();
									}
									in.close();
									o.close();
									// Only queued here; it runs as a separate DbUtil call once the
									// select's result set and statement are closed.
									_sql[0] = "update "+PORTAL_BACKGROUND+" set fileDate=? where upper(userid)=upper(?)";
									_params[0] = String.valueOf(userbg.lastModified());
									_params[1] = userid;
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					rs.close();
					//释放游标
					pstmt.close();
				}
			});
			//修改时间戳
			if (_sql[0] != null) {
				// Runs only when a file was rewritten because its date differed.
				DbUtil.execute("portal", _sql[0], new HandlePreparedStatement(){
					public void process(PreparedStatement pstmt) throws SQLException {
						pstmt.setString(1, _params[0]);
						pstmt.setString(2, _params[1]);
						pstmt.executeUpdate();
					}
				});
			}
		} catch (DatabaseProcessException e) {
			e.printStackTrace();
		}
		//返回读到的文件名
		if (!removenull(ubi.getFiletype()).equals("")) {
				//先确认是否存在
				File userbg = new File(filepath + loginName + "." + ubi.getFiletype());
				// Example: urlpath "/bg/", loginName "alice" and file type "jpg" give
				// "/bg/alice.jpg" if that file exists, otherwise "/bg/nobg.gif".
				if (userbg.exists()) {
					fileall = urlpath + loginName + "." + ubi.getFiletype();//用户背景
				} else {
					fileall = urlpath + "nobg.gif";//普通背景
				}
				return fileall;
		}
		return null;
	}

	/**
	 * 更新栏目使用的人数
	 * @param channelid
	 */
	public void adduseNum(final String channelid) {
		try {
			// The increment happens inside one SQL statement rather than as a read then a write;
			// an unknown channelid changes no row.
			DbUtil.execute("portal",
					"update t_portal_channels set usenum=usenum+1 where channelid=?",
					new HandlePreparedStatement(){
				public void process(PreparedStatement pstmt) throws SQLException {
					pstmt.setString(1, channelid);
					pstmt.executeUpdate();
				}
			});
		} catch (DatabaseProcessException e) {
			e.printStackTrace();
		}
	}

	//空值处理
	public String removenull(String str) {
		// Null becomes "" and other values are trimmed, so "  x " gives "x" and "   " gives "".
		if (str == null) {
			str = "";
		}
		if (!str.equals("")) {
			str = str.trim();
		}
		return str;
	}

	/**
	 * 根据传入的用户名，加载用户
	 * @param list 用户名列表
	 * @throws UserNotFoundException
	 * @throws PortalException
	 */
	public Map loadUsers(final List list) throws UserNotFoundException,
			PortalException {
		// Keyed by the name as stored in the database.
		final Map usersConfig = new HashMap();
		Map users = new HashMap();
		if(list == null || list.size() < 1)
			return users;
		// One upper(?) per name, so three names give "upper(?), upper(?), upper(?)"; each name is
		// then bound as a parameter rather than written into the SQL.
		StringBuffer placeholders = new StringBuffer();
		for(int i=0;i<list.size();i++){
			placeholders.append("upper(?)");
			if(i<list.size()-1)
				placeholders.append(", ");
		}
		final StringBuffer sql = new StringBuffer();
		sql.append("select loginname, content from ")
				.append(PORTAL_USER_CONFIG_TABLE)
				.append(" where upper(loginname) in (")
				.append(placeholders.toString())
				.append(")");
		log.debug("get users sql:" + sql.toString());
		final String realpath = Environment.getInstance().getRealPath();
		DbUtil.execute("portal",
				sql.toString(), new HandlePreparedStatement(){
			/**
			 * 绑定用户名参数并处理查询结果
			 * @param pstmt
			 * @throws SQLException
			 */
			public void process(PreparedStatement pstmt) throws SQLException {
				for (int i = 0; i < list.size(); i++) {
					// JDBC parameter indexes start at 1, so name i binds to i + 1.
					pstmt.setString(i + 1, (String) list.get(i));
				}
				ResultSet resultSet = pstmt.executeQuery();
				while (resultSet.next()) {
					String loginName = resultSet.getString("loginname");
					// A null content leaves the user out of the result.
					String content = resultSet.getString("content");
					if (content != null) {
						usersConfig.put(loginName, content);
					}
				}
				resultSet.close();
			}
		});
		String mapfile = realpath + "/WEB-INF/conf/userconfig-mapping.xml";
		// Each stored config is parsed; a parse failure is logged and skipped, so the map can hold
		// fewer users than names given.
		for (Iterator it = usersConfig.keySet().iterator(); it.hasNext();) {
			String loginName = (String) it.next();
			String configinfo = (String) usersConfig.get(loginName);
			UserConfigData ucd;
			try {
				ucd = (UserConfigData) CastorUtil.getObjectFromXMLString(mapfile,
						configinfo);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
				continue;
			}
			LoginUser user = new LoginUser();
			user.setLoginName(loginName);
			user.setUserConfig(ucd);
			// Keys are upper-cased so callers can look up by any case; stored names that differ
			// only by case end up as one entry.
			users.put(loginName.toUpperCase(), user);
		}
		return users;
	}
}
