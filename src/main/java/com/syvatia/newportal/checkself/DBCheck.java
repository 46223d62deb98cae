/*
 * Runs a staged database self-check for the portal and reports the latest failure as a readable
 * message in resultStr. configFile loads the portal properties from the install root.
 * dataSourceCheck reads them, loading first if none are held yet, and registers a DataSource under
 * the configured database name, either looked up through JNDI or built as a c3p0 pool.
 * DBConnectionCheck looks that name up in the same map, so dataSourceCheck has to run first or the
 * database is reported as not found. DBDataCheck compares the tables, columns and seed rows
 * described in DBdata.xml with the live catalog, and tableNameCheck repeats only its table-name
 * pass for a caller-supplied name and list.
 */
package com.syvatia.newportal.checkself;

import com.mchange.v2.c3p0.PoolBackedDataSourceFactory;
import com.syvatia.newportal.Constants;
import com.syvatia.newportal.checkself.util.FieldData;
import com.syvatia.newportal.checkself.util.FieldInfo;
import com.syvatia.newportal.checkself.util.InitData;
import com.syvatia.newportal.checkself.util.TableInfo;
import com.syvatia.newportal.checkself.util.TableList;
import com.syvatia.newportal.db.DataSourceNotFoundException;
import com.syvatia.newportal.db.DatabaseProcessException;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.db.HandlePreparedStatement;
import com.syvatia.newportal.db.HandleResultSet;
import com.syvatia.newportal.util.CastorUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * 对数据库进行数据检查的函数
 */
public class DBCheck {

	private static Category log = Category.getInstance(DBCheck.class);
	private CastorUtil _castor = new CastorUtil();
	/**
	 * Database name to DataSource; filled by dataSourceCheck and read by getDataSource.
	 */
	private Map dataSources = new Hashtable();
	private String jndi = null;
	/**
	 * Install root that every file path here is appended to. It comes from EnvironmentCheck, or
	 * the portal.home system property when that is empty; if both are missing it stays null and
	 * the concatenated paths start with "null".
	 */
	private String portalRoot ;
	private EnvironmentCheck env ;
	/**
	 * Starts empty; dataSourceCheck treats an empty set as "not loaded yet" and calls configFile.
	 * The other checks read it without loading, so before loading they see only getProperty
	 * defaults.
	 */
	private Properties _properties = new Properties();

	//返回的校验信息
	private String resultStr;
    public String getResultStr() {
		return resultStr;
	}

    /**
     * Set to an empty string in the constructor so the length checks in DBConnectionCheck and
     * DBDataCheck re-read it from _properties.
     */
    private String dbName;
    /**
     * Assigned by dataSourceCheck only on the non-JNDI path; the later checks re-read it when it
     * is still empty.
     */
    private String username;


	public DBCheck(){
        env = new EnvironmentCheck();

        dbName = new String();
		//取portal的安装路径
		portalRoot = env.getRealPath();

		//如果安装路径为空，则直接去portal.home进行查找portal的安装路径
		if(portalRoot==null || portalRoot.length() <=0){

			portalRoot = System.getProperty("portal.home");
		}
	}


	/**
	 * 将portal.properies文件读入到_properties中
	 *
	 * @return
	 */
	public boolean configFile() {
		// Appends PORTAL_CONFIG to portalRoot with no separator added and merges the file into
		// _properties. A missing file and a read error each set their own message and return
		// false; an error while closing is ignored.
		boolean state = true;
		//将portal.properies文件读入到_properties中
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(portalRoot + Constants.PORTAL_CONFIG);
			_properties.load(fis);
		} catch (FileNotFoundException e) {
			state = false;
			this.resultStr = "找不到数据库配置文件（portal.properties）！";
			e.printStackTrace();
		} catch (IOException e) {
			state = false;
			this.resultStr = "读取数据库配置文件（portal.properties）出错！";
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return state;
	}


	/**
	 *对数据库资源分别进行检查
	 */
	public boolean dataSourceCheck() {
		boolean state = true;
		// _properties is created at construction, so it is the size test that decides whether to
		// load.
		if (_properties == null || _properties.size() < 1) {
			if (!configFile()){
                state = false;
				return state;
			}
		}

        // Falls back to "portal" when the property is absent; this name is the key used in
        // dataSources.
        dbName = _properties.getProperty("portal.db.dbname", "portal");

		log.debug("init database '" + dbName + "'.");
		DataSource ds = null;
		jndi = _properties.getProperty("portal.db.jndi");
        // A non-empty portal.db.jndi takes priority, and the driver, url and username settings are
        // then not read at all.
        if (jndi != null && jndi.length() > 0) {
			//若jndi有的话，先检查jndi资源是否正常

            try {
                InitialContext ic = new InitialContext();
                ds = (DataSource) ic.lookup(jndi);
                dataSources.put(dbName, ds);
            }
            catch ( NamingException e2 ) {
                state =false;
                this.resultStr = "查找jndi资源(" + jndi + ")失败！";
                log.fatal("jndi not found!!!!!!!!!!!!!!!!");
                log.error(e2.getMessage(), e2);
            }
        } else {

            //如果jndi资源没有的话，就先检查配置文件，从配置文件中取得数据库资源
            String driver = _properties.getProperty("portal.db.driver");
            String url = _properties.getProperty("portal.db.url");
            username = _properties.getProperty("portal.db.username");
            // Password defaults to an empty string, so only driver, url and username are required
            // below.
            String password = _properties.getProperty("portal.db.password", "");

            //如果各必要数据项有一个为空的话，就报错
            if(driver==null || url==null ||username==null){
                state =false;
                this.resultStr = "数据库配置出错，请核对数据库配置文件（portal.properties）！";
                log.info("Db config error");
                return state;
            }

            try {
                // c3p0 builds a pooled DataSource from the driver class and credentials; a failure
                // surfaces as SQLException and leaves dataSources without this name.
                ds = PoolBackedDataSourceFactory.createSerializable(driver, url, username, password);
                dataSources.put(dbName, ds);
            }
            catch ( SQLException e ) {
                state = false;
                this.resultStr = "查找数据库" + dbName + "失败！请对照数据库配置文件（portal.properties）核对数据库配置信息。";
                log.error(e.getMessage(), e);
            }
        }
        return state;
	}

	/**
	 * 根据数据库名称，获取一个在portal.properties中已配置的数据库连接池。<br>
	 * 数据库名称由portal.properties中的portal.db.dbname参数定义。
	 *
	 * @param name
	 *            数据库名称
	 * @return 数据库连接池实例
	 * @throws DataSourceNotFoundException
	 */
	public DataSource getDataSource( String name ) throws DataSourceNotFoundException {
		// The name has to equal the dbName key stored by dataSourceCheck; a miss becomes
		// DataSourceNotFoundException rather than null.
		DataSource ds = (DataSource) dataSources.get(name);
		if ( ds == null ) {
			throw new DataSourceNotFoundException("datasource " + name + " not found!");
		}
		return ds;
	}


	/**
	 * 验证数据库连接是否正常的函数
	 *
	 * @return
	 */
	public boolean DBConnectionCheck() {

		boolean state = true;

		//执行过程中出错时，把出错信息存入到str中
		String str = "";

		//检查是否读出过数据库属性。若没读过的话，则再读一次
		if (dbName==null||dbName.length()<1) {
            dbName = _properties.getProperty("portal.db.dbname", "portal");
		}

        if(username==null||username.length()<1)
            username = _properties.getProperty("portal.db.username");

		//从数据源取得相应的数据库链接connection

		Connection con;
		DataSource ds = null;
		try {
			ds = getDataSource(dbName);
			// Gives con a definite value so the catch block can test it for null when
			// getConnection itself throws.
			con = null;
		}
		catch ( DataSourceNotFoundException dsne ) {
			log.error(dsne.getMessage(), dsne);
            state = false;
            this.resultStr = "查找数据库" + dbName + "失败！请对照数据库配置文件（portal.properties）核对数据库配置信息。";
            return state;
		}

		try {
			con = ds.getConnection();
			con.setAutoCommit(false);
	        Statement stmt = null;
	        ResultSet rs = null;
	        if (username != null && username.length() > 0)
	        	username = username.toUpperCase();
	        // Queries the catalog view tab; the connection passes only if at least one row comes
	        // back, so an empty result is treated as a failure too.
	        String sql = "select * from tab";
	        log.debug("++++++++++++++++++" + sql);
	        try {
	            stmt = con.createStatement();
	            rs = stmt.executeQuery(sql);
	            if (rs == null || !rs.next()) {
	                state = false;
	                this.resultStr = "在数据库" + dbName + "中进行查询失败！可能是查询结果为空。请对照数据库配置文件（portal.properties）核对数据库配置信息。";
	                return state;
	            }
	        } finally {
	            // Inner cleanup runs even on the early return above; the connection is closed by
	            // the outer finally. Close errors are swallowed by the helpers.
	            close(rs);
	            close(stmt);
	        }
		} catch (SQLException sqle) {
			state = false;
			this.resultStr = "连接数据库" + dbName + "或在其中查询失败！请对照数据库配置文件（portal.properties）核对数据库配置信息。";
			// Rolls back the non-auto-commit connection before reporting; a rollback error is only
			// logged, so the original failure message stands.
			try {
				if (con != null) {
					con.rollback();
				}
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
			log.error(sqle.getMessage(), sqle);
			return state;
		} finally {
			close(con);
		}
		return state;
	}



	/**
	 * 将DBdata.xml中的数据信息提出出来，封装到tables中
	 *
	 * @return TableList
	 */
	public TableList getDBData() {

        TableList tables= new TableList();
		//生成数据库表数据的配置文件路径
        String dbdataFile = portalRoot + ContantsCheckself.CHECKSELF_DBDATA;
        //生成数据库表的映射文件路径
        String mapFile = portalRoot + ContantsCheckself.CHECKSELF_MAPPING;

        try {
            // Unmarshals DBdata.xml into a TableList using the mapping file. On an exception
            // tables keeps the empty list created above, and the emptiness test below then
            // overwrites resultStr with the "data is empty" message.
            tables=(TableList) CastorUtil.getObjectFromXML(mapFile, dbdataFile);
        }
        catch(Exception e1){
            this.resultStr="从数据库数据文件(DBdata.xml)中提取内容时出错！";
            log.error(e1.getMessage(), e1);
        }

        //如果没有得到数据的话，也进行报警
        if(tables==null||tables.getTableList()==null||tables.getTableList().size()<=0){
            this.resultStr="从数据库数据文件(DBdata.xml)中提取内容时出错！所得到的数据为空";
        }

        return tables;
	}



	/**
	 * 数据库二次验证信息的查询
	 * 对数据表名，以及表结构，初始化数据进行检查，判断数据库中的结构是否全都存在
	 *
	 * 若不存在，则返回对应的错误信息
	 *
	 * @return
	 */
	public boolean DBDataCheck() {
		// Runs in order: tables from the XML, catalog table names, then for each table its name,
		// its columns by name and type, and its seed rows. The first mismatch sets resultStr and
		// returns false; str collects a trace of what was checked for debug logging.
		boolean state = true;
		//执行过程中出错时，把出错信息存入到str中
		String str = "";

		//检查是否读出过数据库属性。若没读过的话，则再读一次
		if (dbName==null||dbName.length()<1) {
            dbName = _properties.getProperty("portal.db.dbname", "portal");
		}
        if(username==null||username.length()<1)
            username = _properties.getProperty("portal.db.username");

		//将DBdata.xml中的数据信息提出出来，封装到tables中
		TableList tableList = new TableList();
        tableList = getDBData();

		//得到在数据库中查询的sql语句
		if (username != null && username.length() > 0)
			username = username.toUpperCase();
        // Only rows with TABTYPE 'TABLE' are collected, so a view or synonym of the same name does
        // not satisfy a table entry.
        String sql = "select TNAME from tab where TABTYPE='TABLE'";
        log.debug("********************"+sql);


        //对数据库执行查询操作
        final List tableNames = new ArrayList();
        try {
            // The handler appends the TNAME of each row it is given, building the list of existing
            // table names.
            DbUtil.execute(dbName, sql,            new HandleResultSet() {
			     public void process(ResultSet resultSet) throws SQLException {
			         String table_name = resultSet.getString("TNAME");
			         tableNames.add(table_name);
			     }
			 });
        }
        catch ( DatabaseProcessException dpe ) {
            state = false;
            this.resultStr = "执行sql语句(" + sql + ")时出错！";
            log.debug(dpe.getMessage());
            return state;
        }

        //若得到了正确的表数据，就开始对表的每个表及其表的字段分别进行检查
        if (tableList != null && tableList.getTableList() != null && tableList.getTableList().size() > 0) {
            Iterator tableListIt = tableList.getTableList().iterator();
            while (tableListIt.hasNext()) {
                TableInfo table = (TableInfo) tableListIt.next();
                String tableName = table.getTableName();

                //检查表名
                if (table != null && tableName != null && tableName.length() > 0) {
                    str = str + " tableName:" + tableName;

                    boolean tableExist = false;
                    if (tableNames != null && tableNames.size() > 0) {
                        Iterator tablesNamesIt = tableNames.iterator();
                        while (tablesNamesIt.hasNext()) {
                            String table_name = (String) tablesNamesIt.next();
                            if (table_name != null && table_name.length() > 0) {
                                // Trimmed, case-insensitive match: " users " in the XML matches
                                // USERS in the catalog.
                                if (tableName.trim().equalsIgnoreCase(table_name.trim())) {
                                    tableExist = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!tableExist) {
                        state = false;
                        this.resultStr = "数据库中不存在数据表：" + tableName + "，请对照数据库数据文件(DBdata.xml)核对数据库数据。";
                        log.debug(str);
                        return state;
                    }
                }//end of if(table!=null && tableName !=null && tableName.length()>0)

                //检查表中的字段数据信息
                final List tableFields = new ArrayList();
                // Only prepared, to read column metadata, so empty tables are checked too.
                String sql1 = "select * from " + tableName;
                log.debug("********************"+sql1);
                //对数据库执行查询操作

                try {
			     	// Reads the column names and types from the prepared statement's metadata into
			     	// tableFields.
			     	DbUtil.execute(dbName,sql1,new HandlePreparedStatement(){
                        public void process(PreparedStatement pstmt) throws SQLException {
                            ResultSetMetaData rsmd = pstmt.getMetaData();
                            int n = rsmd.getColumnCount();
                            //从字段名开始，直到最后一个字段结束，从数据库中提取数据
                            for (int i = 1; i <= n; i++) {
                                FieldInfo field = new FieldInfo();
                                String columnName = rsmd.getColumnName(i);
                                String columnType = rsmd.getColumnTypeName(i);
                                // Columns lacking a name or type are left out of tableFields, so
                                // an XML field naming them will not match.
                                if (columnName != null && columnName.length() > 0 && columnType != null && columnType.length() > 0) {
                                    log.debug("the " + i + " column's name is " + columnName + "  type is " + columnType);
                                    field.setFieldName(columnName);
                                    field.setFieldType(columnType);
                                    tableFields.add(field);
                                }
                            }

                        }
                    });

                }
                catch ( DatabaseProcessException dpe ) {
                    state = false;
                    this.resultStr = "执行sql语句(" + sql1 + ")时出错！";
                    log.debug(dpe.getMessage());
                    return state;
                }

                //开始检查字段数据信息
                List fieldList = table.getFieldList();
                if (fieldList != null && fieldList.size() > 0) {
                    Iterator fieldListIt = fieldList.iterator();
                    while (fieldListIt.hasNext()) {
                        FieldInfo field = (FieldInfo) fieldListIt.next();
                        String fieldName = field.getFieldName();
                        String fieldType = field.getFieldType();

                        str = str + " Field{ ";

                        if (fieldName != null && fieldName.length() > 0)
                            str = str + " name: " + fieldName;
                        if (fieldType != null && fieldType.length() > 0)
                            str = str + " type: " + fieldType;

                        str = str + " }";

                        // XML fields missing a name or type are only added to the trace and are
                        // not checked.
                        if (fieldName != null && fieldName.length() > 0 && fieldType != null && fieldType.length() > 0) {
                            boolean fieldExist = false;

                            if (tableFields != null && tableFields.size() > 0) {
                                Iterator tableFieldsIt = tableFields.iterator();
                                while (tableFieldsIt.hasNext()) {
                                    FieldInfo fi = (FieldInfo) tableFieldsIt.next();
                                    log.debug("from xml: the fieldName is " + fieldName + " the type is " + fieldType + "  from db: the fieldName is " + fi.getFieldName() + " the type is " + fi.getFieldType());
                                    // Name and type must both match ignoring case, with only the
                                    // XML side trimmed. Example: XML name "ID" type "number"
                                    // matches a column ID of type NUMBER, but type "varchar" does
                                    // not match VARCHAR2.
                                    if (fieldName.trim().equalsIgnoreCase(fi.getFieldName()) && fieldType.trim().equalsIgnoreCase(fi.getFieldType())) {
                                        fieldExist = true;
                                        break;
                                    }
                                }
                            }
                            if (!fieldExist) {
                                state = false;
                                this.resultStr = "检验数据表(" + tableName + ")中的字段(" + fieldName + ")时出错，可能是不存在该字段或该字段类型不正确，请对照数据库数据文件(DBdata.xml)核对数据库数据。";
                                log.debug(str);
                                return state;
                            }
                        }
                    }//end of while(fieldListIt.hasNext())
                } // end of if (fieldList != null && fieldList.size() > 0)

                //检查表中的初始化数据是否存在
                List initDataList = table.getInitDataList();
                if (initDataList != null && initDataList.size() > 0) {
                    Iterator initDataListIt = initDataList.iterator();
                    while (initDataListIt.hasNext()) {
                        str = str + " InitData{ ";

                        String str1 = "select * from " + tableName + "  where ";
                        String str_where = "";
                        boolean isExist = false;

                        InitData initData = (InitData) initDataListIt.next();
                        String initName = initData.getInitName();
                        List fieldDataList = initData.getFieldDataList();

                        String sql2=new String();

                        // Builds the WHERE clause from name/value pairs, skipping pairs with an
                        // empty name or value. Example: (ID,1) and (NAME,admin) give "select *
                        // from T  where  ID='1' and  NAME='admin' ".
                        if (fieldDataList != null && fieldDataList.size() > 0) {
                            Iterator fieldDataIt = fieldDataList.iterator();
                            while (fieldDataIt.hasNext()) {
                                FieldData fieldData = (FieldData) fieldDataIt.next();
                                String dataValue = fieldData.getFieldValue();
                                String dataName = fieldData.getFieldName();

                                str = str + "( ";

                                if (dataName != null && dataName.length() > 0)
                                    str = str + " field-name: " + dataName;
                                if (dataValue != null && dataValue.length() > 0)
                                    str = str + " field-value: " + dataValue;

                                str = str + " )";

                                if (dataName != null && dataName.length() > 0 && dataValue != null && dataValue.length() > 0) {
                                    // isExist also marks that at least one condition is already
                                    // present, so "and " goes only between conditions.
                                    if (isExist) {
                                        str_where = str_where + "and ";
                                    }
                                    isExist = true;
                                    str_where = str_where + " " + dataName + "='" + dataValue + "' ";
                                }

                            }
                        }

                        str = str + " }";

                        //对数据库执行查询操作
                        final List initDataExist = new ArrayList();
                        // With no usable pair no query runs, the list stays empty and the entry
                        // fails with the empty-result message.
                        if (isExist) {
                            sql2 = str1 + str_where;
                            log.debug("initDataExist's sql is :" + sql2);
                            try {
                                // One "true" is added per row the handler receives, so a non-empty
                                // list means at least one matching seed row.
                                DbUtil.execute(dbName,sql2,new HandleResultSet(){
                                 public void process(ResultSet resultSet) throws SQLException {
                                     initDataExist.add("true");
                                 }
                                });
                            } catch(DatabaseProcessException dpe){
                                state = false;
                                this.resultStr = "执行sql语句(" + sql2 + ")时出错！";
                                log.debug(dpe.getMessage());
                                return state;
                            }
                        }

                        // state is recomputed for every seed entry; the list only ever holds
                        // "true", so it is true exactly when the list is non-empty.
                        if (initDataExist != null && initDataExist.size() > 0) {
                            Iterator initDataExistIt = initDataExist.iterator();
                            if (initDataExistIt.hasNext()) {
                                String b = (String) initDataExistIt.next();
                                if (b != null && b.length() >= 1 && b.equals("true")) {
                                    state = true;
                                } else {
                                    state = false;
                                }
                            } else {
                                state = false;
                            }
                        } else {
                            state = false;
                        }

                        // Stops at the first seed entry with no matching row, naming it by its
                        // initName.
                        if (state == false) {
                            this.resultStr = "初始化数据查询(" + initName + ")的结果为空，请对照数据库数据文件(DBdata.xml)核对数据库数据。";
                            log.debug(str);
                            return state;
                        }
                    }//end of while(initDataListIt.hasNext())
                } //end of if (initDataList != null&& initDataList.size() > 0)

            }
        }
        // Reached only when every table, field and seed entry passed; the full trace is logged.
        log.debug(str);
		return state;
	}

 /**
  * 只检查表名的函数
  */
    public boolean tableNameCheck(String dbName,TableList tableList){
        // Same table-name pass as in DBDataCheck, but against the given database name and table
        // list, without column or seed checks. An empty or null list passes with true.
        boolean state = true;
        String str = "";
        String sql="select TNAME from tab where TABTYPE='TABLE'";
        log.debug("********************"+sql);
        //对数据库执行查询操作
        final List tableNames = new ArrayList();
        try {
            DbUtil.execute(dbName, sql,    new HandleResultSet() {
                public void process(ResultSet resultSet) throws SQLException {
                    String table_name = resultSet.getString("TNAME");
                    tableNames.add(table_name);
                }
            });
        }
        catch ( DatabaseProcessException dpe ) {
            state = false;
            this.resultStr = "执行sql语句(" + sql + ")时出错！";
            log.debug(dpe.getMessage());
            return state;
        }

        //若得到了正确的表数据，就开始对每个表的表名进行检查
        if (tableList != null && tableList.getTableList() != null && tableList.getTableList().size() > 0) {
            Iterator tableListIt = tableList.getTableList().iterator();
            while (tableListIt.hasNext()) {
                TableInfo table = (TableInfo) tableListIt.next();
                String tableName = table.getTableName();
                //检查表名
                if (table != null && tableName != null && tableName.length() > 0) {
                    str = str + " tableName:" + tableName;
                    boolean tableExist = false;
                    if (tableNames != null && tableNames.size() > 0) {
                        Iterator tablesNamesIt = tableNames.iterator();
                        while (tablesNamesIt.hasNext()) {
                            String table_name = (String) tablesNamesIt.next();
                            if (table_name != null && table_name.length() > 0) {
                                if (tableName.trim().equalsIgnoreCase(table_name.trim())) {
                                    tableExist = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!tableExist) {
                        state = false;
                        this.resultStr = "数据库中不存在数据表：" + tableName + "，请对照数据库数据文件(DBdata.xml)核对数据库数据。";
                        log.debug(str);
                        return state;
                    }
                }//end of if(table!=null && tableName !=null && tableName.length()>0)
            }
        }
        return state;
    }

    /**
     * 关闭resultset对象
     *
     * @param o
     */

    public static void close(ResultSet o) {
        // Null-safe close that swallows any exception, so cleanup in finally blocks cannot replace
        // the outcome already decided.
        try {
            if (o != null)
                o.close();
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * 关闭statement对象
     *
     * @param o
     */

    public static void close(Statement o) {
        // Same null-safe, exception-swallowing close for a Statement.
        try {
            if (o != null)
                o.close();
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * 关闭preparedstatement对象
     *
     * @param o
     */

    public static void close(PreparedStatement o) {
        // Java picks this overload for a PreparedStatement argument; it behaves the same as the
        // Statement one.
        try {
            if (o != null)
                o.close();
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * 关闭connection连接
     *
     * @param o
     */

    public static void close(Connection o) {
        // Closes the connection, null-safe and swallowing any error; for a pooled DataSource this
        // returns it to the pool.
        try {
            if (o != null)
                o.close();
        } catch (Exception e) {
            // do nothing.
        }
    }

}
