/*
 * Stores and looks up access grants in a single table, one row per (type, object, channel,
 * action). Grants and revokes come in two shapes: many objects on one channel, or one object on
 * many channels. Each builds a fixed parameterised statement and passes DbUtil.execute a
 * HandlePreparedStatement callback that binds one batch entry per target and then runs the batch.
 * The query methods fill a local list from inside the callback and return it, and getGroups,
 * getUsers and getRoles all funnel into getObjects with a type constant. Every statement runs
 * against the "portal" name handed to DbUtil.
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
 * Keeps permission grants as rows of (typeid, objectid, channelid, actionid) in one table. The
 * type codes are 0 user, 1 group and 2 role, as getUsers, getGroups and getRoles pass them.
 * A database error in a grant or revoke is logged and rethrown as a RuntimeException; the
 * queries log it and return what they collected.
 */
public class DB2PortletAccessManagerImpl implements PortletAccessManager
{
    /**
     * Shared by all instances; every method writes its debug SQL and its database errors here.
     */
    private static Category log = Category.getInstance(DB2PortletAccessManagerImpl.class);
    /**
     * Concatenated into every statement this class builds; it is not final, so reassigning it
     * changes the table for all later calls.
     */
    private static String ACCESS_TABLE = "t_portal_portletaccess";
    public DB2PortletAccessManagerImpl()
    {
    }
    /**
         * 给特定用户或小组增加操作权
         *
         * @param channelId 频道id
         * @param objects     用户、小组或角色的id
         * @param action        待增加的操作
         * @param type 1: objectid is group:  0: objectid is user  2: objectid is role
         */
    public void addPermission ( final String channelId, final String[] objects, final int action, final int type )
    {
        // Null channel or a null or empty object array returns without touching the database, and
        // each condition gets its own debug line. For example, a null channelId with an empty
        // array logs both "channelId==null" and "objects.length<1".
        if ( channelId == null || objects == null || objects.length < 1 )
        {
            if ( channelId == null )
                log.debug ( "channelId==null" );
            if ( objects == null )
                log.debug ( "objects==null" );
            else if ( objects.length < 1 )
                log.debug ( "objects.length<1" );
            return;
        }
        StringBuffer sql = new StringBuffer(  );
        sql.append(  "insert into " ).append( ACCESS_TABLE )
        .append(" (typeid, objectid, channelid, actionid) values (?,?,?,?)" );
        log.debug( "sql:" + sql.toString() );
        try {
            // The callback binds in the insert's column order: 1 typeid, 2 objectid, 3 channelid,
            // 4 actionid.
            DbUtil.execute( "portal", sql.toString(), new HandlePreparedStatement(){
			public void process( PreparedStatement preparedStatement )
									throws SQLException
								{
									for (int i = 0; i < objects.length; i++) {
                                    // Null entries are skipped while the others are still queued,
                                    // so ["a", null, "b"] queues two inserts.
                                    if (objects[i] == null) {
                                        continue;
                                    }
									
			                        preparedStatement.setInt ( 1, type );
			                        preparedStatement.setString(2, objects[i] );
			                        preparedStatement.setString(3, channelId );
			                        preparedStatement.setInt ( 4, action );
			                        preparedStatement.addBatch();
								}//end for
								// The batch is sent only after every element has been bound, in
								// one call.
								preparedStatement.executeBatch();
								
				}//end perform

			} );
	} catch ( DatabaseProcessException e ) {
		log.error(e.getMessage(), e);
		// Wrapping the exception as unchecked lets callers see the failure without a checked
		// throws clause.
		throw new RuntimeException(e.getMessage(), e);
	}
	//end try/catch
    } //end method addPermission

    /**
     * Performs the same batch insert as the array-of-objects addPermission. Here a
     * DatabaseProcessException is only logged, so the caller gets no sign that the insert failed.
     */
    public void addPermission_old ( final String channelId, final String[] objects, final int action, final int type )
    {
        if ( channelId == null || objects == null || objects.length < 1 )
        {
            if ( channelId == null )
                log.debug ( "channelId==null" );
            if ( objects == null )
                log.debug ( "objects==null" );
            else if ( objects.length < 1 )
                log.debug ( "objects.length<1" );
            return;
        }
        StringBuffer sql = new StringBuffer(  );
        sql.append(  "insert into " ).append( ACCESS_TABLE )
        .append(" (typeid, objectid, channelid, actionid) values (?,?,?,?)" );
        log.debug( "sql:" + sql.toString() );
        try {
            DbUtil.execute( "portal", sql.toString(), new HandlePreparedStatement(){
			public void process( PreparedStatement preparedStatement )
									throws SQLException
								{
									for (int i = 0; i < objects.length; i++) {
                                    if (objects[i] == null) {
                                        continue;
                                    }
									
			                        preparedStatement.setInt ( 1, type );
			                        preparedStatement.setString(2, objects[i] );
			                        preparedStatement.setString(3, channelId );
			                        preparedStatement.setInt ( 4, action );
			                        preparedStatement.addBatch();
								}//end for
								preparedStatement.executeBatch();
								
				}//end perform

			} );
	} catch ( DatabaseProcessException e ) {
		log.error(e.getMessage(), e);
	}
	//end try/catch
    } //end method addPermission_old
    /**
         * 给特定用户或小组删除的的操作权。
         *
         * @param channelId 频道id
         * @param objects     用户、小组或角色的id
         * @param action        待删除的操作
         * @param type 1: objectid is group:  0: objectid is user  2: objectid is role
         */
    public void removePermission ( final String channelId, final String[] objects, final int action, final int type )
    {
        // Uses the same guard as addPermission: nothing is deleted when channelId is null or the
        // array is null or empty.
        if ( channelId == null || objects == null || objects.length < 1 )
        {
            if ( channelId == null )
                log.debug ( "channelId==null" );
            if ( objects == null )
                log.debug ( "objects==null" );
            else if ( objects.length < 1 )
                log.debug ( "objects.length<1" );
            return;
        }
        StringBuffer sql = new StringBuffer(  );
        // The delete matches all four columns, so only the exact grant goes. Rows for other
        // actions on the same object and channel remain.
        sql.append(  "delete from " ).append( ACCESS_TABLE ).append(
        " where typeid=? and objectid=? and channelid=? and actionid=?" );
        log.debug ( "sql:" + sql );
        log.debug ( "channelId:" + channelId );
        log.debug ( "action:" + action );
        log.debug ( "type:" + type );
        // Logs every element, nulls included, before any statement runs; the null skip happens
        // later, inside the callback.
        for ( int i = 0; i < objects.length; i++ )
        {
            log.debug ( "objects:" + objects[i] );
        }
        try {
            DbUtil.execute( "portal", sql.toString(), new HandlePreparedStatement(){
			public void process( PreparedStatement preparedStatement )
									throws SQLException
								{
									for (int i = 0; i < objects.length; i++) {
                                    if (objects[i] == null) {
                                        continue;
                                    }
									
			                        preparedStatement.setInt ( 1, type );
			                        preparedStatement.setString(2, objects[i] );
			                        preparedStatement.setString(3, channelId );
			                        preparedStatement.setInt ( 4, action );
			                        preparedStatement.addBatch();
								}//end for
								preparedStatement.executeBatch();
								
				}//end perform

			} );
	} catch ( DatabaseProcessException e ) {
		log.error(e.getMessage(), e);
		throw new RuntimeException(e.getMessage(), e);
	}
	//end try/catch
    } //end method removePermission

    /**
     * Performs the same batch delete as removePermission, but a DatabaseProcessException is only
     * logged and not rethrown.
     */
    public void removePermission_old ( final String channelId, final String[] objects, final int action, final int type )
    {
        if ( channelId == null || objects == null || objects.length < 1 )
        {
            if ( channelId == null )
                log.debug ( "channelId==null" );
            if ( objects == null )
                log.debug ( "objects==null" );
            else if ( objects.length < 1 )
                log.debug ( "objects.length<1" );
            return;
        }
        StringBuffer sql = new StringBuffer(  );
        sql.append(  "delete from " ).append( ACCESS_TABLE ).append(
        " where typeid=? and objectid=? and channelid=? and actionid=?" );
        log.debug ( "sql:" + sql );
        log.debug ( "channelId:" + channelId );
        log.debug ( "action:" + action );
        log.debug ( "type:" + type );
        for ( int i = 0; i < objects.length; i++ )
        {
            log.debug ( "objects:" + objects[i] );
        }
        try {
            DbUtil.execute( "portal", sql.toString(), new HandlePreparedStatement(){
			public void process( PreparedStatement preparedStatement )
									throws SQLException
								{
									for (int i = 0; i < objects.length; i++) {
                                    if (objects[i] == null) {
                                        continue;
                                    }
									
			                        preparedStatement.setInt ( 1, type );
			                        preparedStatement.setString(2, objects[i] );
			                        preparedStatement.setString(3, channelId );
			                        preparedStatement.setInt ( 4, action );
			                        preparedStatement.addBatch();
								}//end for
								preparedStatement.executeBatch();
								
				}//end perform

			} );
	} catch ( DatabaseProcessException e ) {
		log.error(e.getMessage(), e);
	}
	//end try/catch
    } //end method removePermission_old

    /**
     * Handles one object on many channels. The same type, object and action are bound for each
     * channel entry, so channelIds ["c1","c2"] queues two inserts sharing one objectid.
     */
    public void addPermission ( final String[] channelIds, final String object, final int action, final int type )
    {
        if ( object == null || channelIds == null || channelIds.length < 1 )
        {
            if ( object == null )
                log.debug ( "object==null" );
            if ( channelIds == null )
                log.debug ( "channelIds==null" );
            else if ( channelIds.length < 1 )
                log.debug ( "channelIds.length<1" );
            return;
        }
        StringBuffer sql = new StringBuffer(  );
        sql.append(  "insert into " ).append( ACCESS_TABLE ).append(
        " (typeid, objectid, channelid, actionid) values (?,?,?,?)" );
        try {
                    DbUtil.execute( "portal", sql.toString(), new HandlePreparedStatement(){
			public void process( PreparedStatement preparedStatement )
									throws SQLException
								{
                    // Channel entries are bound as given, with no null check, unlike the object
                    // arrays in the other overload.
                    for ( int i = 0; i < channelIds.length; i++ )
                    {
					preparedStatement.setInt ( 1, type );
                        preparedStatement.setString ( 2, object );
                        preparedStatement.setString ( 3, channelIds[i] );
                        preparedStatement.setInt ( 4, action );
                    preparedStatement.addBatch();
                    }//end for
                    preparedStatement.executeBatch();
					
			}//end of perform

		} );	
	} catch ( DatabaseProcessException e ) {
	log.error(e.getMessage(), e);
	throw new RuntimeException(e.getMessage(), e);
	}
	//end of try/catch


    }//end of addPermission

    /**
     * Mirrors the channel-array addPermission with a delete that matches all four columns exactly.
     * A failure is logged and rethrown as a RuntimeException.
     */
    public void removePermission ( final String[] channelIds, final String object, final int action, final int type )
    {
        if ( object == null || channelIds == null || channelIds.length < 1 )
        {
            if ( object == null )
                log.debug ( "object==null" );
            if ( channelIds == null )
                log.debug ( "channelIds==null" );
            else if ( channelIds.length < 1 )
                log.debug ( "channelIds.length<1" );
            return;
        }
        StringBuffer sql = new StringBuffer(  );
        sql.append(  "delete from " ).append( ACCESS_TABLE ).append(
        " where typeid=? and objectid=? and channelid=? and actionid=?" );

        try {
		DbUtil.execute( "portal", sql.toString(), new HandlePreparedStatement(){
			public void process( PreparedStatement preparedStatement )
									throws SQLException
								{
                    	for ( int i = 0; i < channelIds.length; i++ )
                    	{
							preparedStatement.setInt ( 1, type );
							preparedStatement.setString ( 2, object );
							preparedStatement.setString ( 3, channelIds[i] );
							preparedStatement.setInt ( 4, action );
							preparedStatement.addBatch();
                    	}//end for
                    	preparedStatement.executeBatch();					
			}//end perform
		} );
	} catch ( DatabaseProcessException e ) {
	log.error(e.getMessage(), e);
	throw new RuntimeException(e.getMessage(), e);
	}
	//end try/catch


    } //end of removePermission

    /**
         * 返回可被某角色访问的频道id
         *
         * @param id     用户、组、角色的id
         * @param action 操作
         * @return 一个元素类型为String的Collection,其每个元素为可访问的频道id
         */
    public Collection getChannels ( final String id, final int action, final int type )
    {
        final StringBuffer sql = new StringBuffer(  );
        sql.append(  "select channelid from " ).append( ACCESS_TABLE ).append(
        " where typeid=? and objectid=? and actionid=?" );
        // Declared final so the anonymous callback can add to it. On a DatabaseProcessException
        // the partly filled list is still returned.
        final List list = new ArrayList();
		try{
			DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement(){
				public void process(PreparedStatement preparedStatement) throws SQLException{
					// Parameter order follows the where clause: typeid, objectid, actionid.
					preparedStatement.setInt (1, type );
	                        preparedStatement.setString ( 2, id );
	                        preparedStatement.setInt (3, action );
					ResultSet rs=null;
					try{
						rs=preparedStatement.executeQuery();
						while(rs.next()){
							list.add(rs.getString("channelid"));
						}//end while
					}finally{
						// Closing in finally releases the ResultSet even when reading a row
						// throws; the statement itself is handled by DbUtil.
						DbUtil.close(rs);
					}//end try rs
				}//end perform
			});//end execute
		} catch(DatabaseProcessException e){
			log.error(e.getMessage(), e);
		}//end try/catch
        // Returns one channelid per matching row, or an empty list when the object has no grant
        // for that action and type.
        return list;
    } //end of getChannels

    public Collection getGroups ( String channelId, int action )
    {
        // Each of these three lookups differs only in the type constant it passes to getObjects.
        return getObjects ( channelId, action, GROUP_TYPE );
    }

    public Collection getUsers ( String channelId, int action )
    {
        return getObjects ( channelId, action, USER_TYPE );
    }

    public Collection getRoles ( String channelId, int action )
    {
        return getObjects ( channelId, action, ROLE_TYPE );
    }

    /**
     * Public and takes the raw type code, so callers can query a type directly without the three
     * named wrappers.
     */
    public Collection getObjects ( final String channelId, final int action, final int type )
    {
        final StringBuffer sql = new StringBuffer(  );
        sql.append(  "select objectid from " ).append( ACCESS_TABLE ).append(
        " where typeid=? and channelid=? and actionid=?" );
        // The callback fills this list; a query error leaves whatever rows were read before it.
        final List list = new ArrayList();

        log.debug ( "channelId:" + channelId );
        log.debug ( "sql:" + sql );
        
        try{DbUtil.execute("portal", sql.toString(), new HandlePreparedStatement(){
        		public void process( PreparedStatement ps )
						throws SQLException
							{
				// Parameter order follows the where clause: typeid, channelid, actionid.
				ps.setInt ( 1, type );
				ps.setString ( 2, channelId );
				ps.setInt ( 3, action );
				ResultSet rs=null;
				try{
					rs=ps.executeQuery();
					while ( rs.next() )
						list.add ( rs.getString ( "objectid" ) );
				}finally{
					// Closed in finally so the ResultSet is released even if reading a row throws.
					DbUtil.close(rs);
				}//end try
        }//end perform
        });//end execute
        }catch (DatabaseProcessException e) {
		log.error(e.getMessage(), e);
	}

        return list;

    } //end of getObjects

    /**
     * Returns the channels granted to any id in the list, because the id terms are joined with
     * "or". The select has no DISTINCT, so a channel granted to two of the ids appears twice.
     */
    public Collection getChannels ( final List ids, final int action, final int type )
    {
        final StringBuffer sql = new StringBuffer(  );

        // A null or empty list returns a fresh empty list before any SQL is built, which also
        // keeps an empty "()" out of the statement.
        if (ids == null || ids.size() <1) {
            return new ArrayList();
        }
        // Captured as a final local so the callback binds exactly as many ids as the SQL has
        // placeholders. The list must not change size between building and binding.
        final int idslen = ids.size();
        sql.append(  "select channelid from " ).append( ACCESS_TABLE ).append(
        " where typeid=? and actionid=? and (" );

        // one objectid placeholder per id, joined with "or"
        for ( int i = 0; i < idslen; i++ )
        {
            sql.append(  " objectid=? " );

            // The separator goes only between terms, so three ids give "( objectid=?  or
            // objectid=?  or  objectid=? )".
            if ( i < idslen - 1 )
            {
                sql.append(  " or " );
            }
        }
        sql.append(  ")" );
        log.debug( sql.toString() );
        final List list = new ArrayList();

            try {
		DbUtil.execute( "portal", sql.toString(), new HandlePreparedStatement(){
			public void process( PreparedStatement ps )
									throws SQLException
								{
                    // The first two placeholders are typeid and actionid, in the order they appear
                    // before the parenthesised id terms.
                    ps.setInt ( 1, type );
                    ps.setInt ( 2, action );

                    for ( int j = 0; j < idslen; j++ )
                    {
                        // The ids take parameters 3 onward, so with three ids they fill 3, 4 and
                        // 5. Each element is cast to String, so a non-String element throws
                        // ClassCastException.
                        ps.setString ( j + 3, ( String ) ids.get ( j ) );

                    }
		    ResultSet rs=null;
		    try{
			    rs = ps.executeQuery( );
			    while ( rs.next(  ) )
					{
				list.add ( rs.getString ( "channelid" ) );
					}
						//end while
		    }finally{
		    	DbUtil.close(rs);
		    }//end try rs
			
			
		}//end perform
	} );
	} catch ( DatabaseProcessException e ) {
		log.error(e.getMessage(), e);
	}
        // On a DatabaseProcessException this still returns, holding the channel ids read before
        // the error.
        return list;

    }
}
