/*
 * Keeps an in-memory cache of portlet entities (channels) whose XML content is stored in a
 * database table. Each row is turned into an entity with a Castor mapping file, and entities are
 * written back as XML. Ids starting with "sys" in any case go to a separate
 * PortletEntityServiceImpl created by load(), so load() or init() must run before any method that
 * uses sysChannels. init() loads everything and starts a timer that calls sync() to rebuild the
 * cache from the table. save, load(id), addPortletEntity and deletePortletEntity wait on the
 * isSyncing flag, and sync, add and delete are also synchronized on this instance.
 */
package com.syvatia.newportal.portlet;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.db.DatabaseService;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.db.HandlePreparedStatement;
import com.syvatia.newportal.db.HandleResultSet;
import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.portlet.conf.PortletEntitysData;
import com.syvatia.newportal.security.PortletAccessManagerUtil;
import com.syvatia.newportal.util.CastorUtil;
import com.syvatia.newportal.util.PortalException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.log4j.Category;

public class DB2PortletEntityServiceImpl implements PortletEntityService {
    /**
     * Table with one row per channel, keyed by channelid, with its XML in content and a usenum
     * count; the name is concatenated into every channel query.
     */
    private String CHANNELS_TABLE_NAME = "T_PORTAL_CHANNELS";
    
    /**
     * Per-channel access rows; only deletePortletEntity touches this table, removing them together
     * with the channel row.
     */
    private String ACCESS_TABLE_NAME = "T_PORTAL_PORTLETACCESS";

    /**
     * Set by init() before loading, so isInit() reports true even when that load failed.
     */
    private boolean isinit = false;

    private static Category log = Category.getInstance(DB2PortletEntityServiceImpl.class);

    /**
     * Cache of non-system entities. load() replaces this object, while sync() keeps it and swaps
     * in a new portlets Vector, so callers holding the object see the refreshed list.
     */
    private PortletEntitysData portletEntitysData = null;

    /**
     * Read by sync(), which waits while it is true.
     */
    private boolean isAdding = false;
    
    /**
     * True while sync() queries and rebuilds the cache; other methods poll it once a second and
     * return without doing anything after about 21 seconds.
     */
    private boolean isSyncing = false;
    
    /**
     * Delegate for system channels; null until load() runs.
     */
    PortletEntityServiceImpl sysChannels=null;

    private Timer syncTimer = null;

    /**
     * Case-insensitive prefix test: "SysMenu" and "sys" give true, while "mysys" and null give
     * false.
     */
    public boolean isSystemChannel(String channelId){
        if(channelId==null) return false;
        if (channelId.toLowerCase().startsWith("sys")) return true;
        return false;
    }
    
    public DB2PortletEntityServiceImpl(DatabaseService dbService) {
    }
    
	public static void main(String[] args) {
	}
	
	/**
	 * Rebuilds the cached list from the table without touching the system channels. If an add is
	 * still flagged after the wait, it returns and leaves the cache unchanged. isSyncing is set
	 * only after the wait and cleared in finally, so a failing query does not leave other methods
	 * waiting.
	 */
	public synchronized void sync() throws PortalException{
		// wait up to about 30 seconds for a running add to finish
		int i = 0;
		while(true){
			if(!isAdding) break;
			// i runs from 0 to 30 before the return, so there are at most 31 one-second sleeps.
			if(i++>30) return;
			try {
				Thread.sleep(1000);
			}
			catch (Exception x) {
			}
		}
		log.debug("sync channels from db..........");
		isSyncing = true;
		try {
			// Created here when no load has populated the cache yet.
			if (portletEntitysData == null) {
				portletEntitysData = new PortletEntitysData();
			}

			final List clist = new ArrayList(100);
			// Each call to process copies the current row into a DTO; all rows are collected first
			// and parsed only after the query finishes.
			DbUtil.execute("portal","select * from " + CHANNELS_TABLE_NAME,new HandleResultSet(){
	            public void process(ResultSet resultSet) throws SQLException {
	                DBChannelDTO dco = new DBChannelDTO();
	                dco.setId(resultSet.getLong("id"));
	                dco.setChannelId(resultSet.getString("channelid"));
	                dco.setContent(resultSet.getString("content"));
	                dco.setUsenum(resultSet.getLong("usenum"));
	                clist.add(dco);
	            }
	        });
			String realpath = Environment.getInstance().getRealPath();
			// The mapping file is resolved under the web application's real path, the same way for
			// every Castor call in this class.
			String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
			Vector vc = new Vector();
			Iterator it = clist.iterator();
			while(it.hasNext()){
				DBChannelDTO dco = (DBChannelDTO) it.next();
				try {
					PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(
							mapfile, dco.getContent());
					// usenum comes from its own column and overrides whatever the XML held.
					ped.setUsenum(dco.getUsenum());
					vc.add(ped);
				}
				catch (Exception e1) {
					// A row whose XML fails to parse is logged and dropped, so it is missing from
					// the cache until a later sync parses it.
					log.error("load channel from db error! channelid=" + dco.getChannelId(), e1);
					continue;
				}
			}
			// Replacing the Vector discards the previous entity objects, so changes made to cached
			// entities and not yet written by save are lost at each sync.
			portletEntitysData.setPortlets(vc);
		}finally{
			isSyncing = false;
		}
	}

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#load()
     */
    public void load() throws PortalException {
        log.debug("load channel from db......");
        // Recreates and loads the system channel service, then replaces the cache with every
        // parsable row of the table; unlike sync, it neither waits on nor sets any flag.
        sysChannels = new PortletEntityServiceImpl();
        sysChannels.load();
        
        String realpath = Environment.getInstance().getRealPath();
        String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
        portletEntitysData = new PortletEntitysData();
        final List clist = new ArrayList(100);
        DbUtil.execute("portal","select * from " + CHANNELS_TABLE_NAME,new HandleResultSet(){
            public void process(ResultSet resultSet) throws SQLException {
                DBChannelDTO dco = new DBChannelDTO();
                dco.setId(resultSet.getLong("id"));
                dco.setChannelId(resultSet.getString("channelid"));
                dco.setContent(resultSet.getString("content"));
                dco.setUsenum(resultSet.getLong("usenum"));
                clist.add(dco);
            }
        });
        Vector vc = new Vector();
        Iterator it = clist.iterator();
        while (it.hasNext()) {
            DBChannelDTO dco = (DBChannelDTO) it.next();
            try {
                PortletEntityData ped = (PortletEntityData) CastorUtil
                        .getObjectFromXMLString(mapfile, dco.getContent());
                ped.setUsenum(dco.getUsenum());
                vc.add(ped);
                log.info("load channel entity id='" + ped.getId() + "', realname='"
                        + ped.getRealname() + "'.");
            }
            catch (Exception e1) {
                log.error("load channel from db error! channelid=" + dco.getChannelId(), e1);
                continue;
            }
        }
        portletEntitysData.setPortlets(vc);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#save()
     */
    public void save() throws PortalException {
    	// wait up to about 20 seconds for a running sync to finish
    	int i = 0;
    	while(true){
    		if(!isSyncing) break;
    		if(i++>20) return;
			try {
				Thread.sleep(1000);
			}
			catch (Exception x) {
			}
    	}
        log.debug("save channels......");
        try{
        	// System channels are saved first; a failure there is only logged, so the database
        	// channels are still written.
        	sysChannels.save();
        }catch(PortalException e){
        	log.error(e.getMessage(),e);
        }
        if (portletEntitysData == null) {
            log.error("portletEntitysData is null!");
            return;
        }
        String realpath = Environment.getInstance().getRealPath();
        String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
        Vector vc = portletEntitysData.getPortlets();
        if (vc == null) {
            log.error("portletEntitysData.getPortlets() is null!");
            return;
        }
        Iterator it = vc.iterator();
        while (it.hasNext()) {
            PortletEntityData ped = (PortletEntityData) it.next();
            final String channelId = ped.getId();
            // A row whose id starts with "sys" can reach this cache through load or sync, but it
            // is never written back here.
            if(isSystemChannel(channelId)) continue;
            try {
                final String content = CastorUtil.saveObjectToXMLString(mapfile, ped);
                if (content == null) {
                    log.error("channel id " + channelId + " content is null!");
                    continue;
                }
                // An UPDATE by channelid changes no row when the entity has none, so save never
                // creates rows, and usenum is not written.
                DbUtil.execute("portal","update " + CHANNELS_TABLE_NAME + " set content=? where channelid=?",new HandlePreparedStatement(){
                    public void process(PreparedStatement preparedStatement) throws SQLException {
                        preparedStatement.setString(1,content);
                        preparedStatement.setString(2, channelId);
                        preparedStatement.executeUpdate();
                    }
                });
            }
            catch (Exception e1) {
                // A failure for one entity is logged, and the loop moves on to the next.
                log.error("save channel to db error! channelid=" + channelId, e1);
                continue;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#load(java.lang.String)
     */
    public void load(final String id) throws PortalException {
    	// Waits for a running sync as save() does, then refreshes one entity from its row.
    	int i = 0;
    	while(true){
    		if(!isSyncing) break;
    		if(i++>20) return;
			try {
				Thread.sleep(1000);
			}
			catch (Exception x) {
			}
    	}
        if(isSystemChannel(id)){
            // System ids are loaded by the delegate, not from the table.
            sysChannels.load(id);
            return;
        }
        String realpath = Environment.getInstance().getRealPath();
        String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
        final List clist = new ArrayList();
        DbUtil.execute("portal","select id,channelid,content,usenum from " + CHANNELS_TABLE_NAME + " where channelid=?",new HandlePreparedStatement(){
            public void process(PreparedStatement preparedStatement) throws SQLException {
                preparedStatement.setString(1, id);
                // the result set closes with the statement
                ResultSet resultSet = preparedStatement.executeQuery();
                // Only the first matching row is read; with none, clist stays empty and the
                // exception below is thrown.
                if (!resultSet.next()) return;
                DBChannelDTO dco = new DBChannelDTO();
                dco.setId(resultSet.getLong("id"));
                dco.setChannelId(resultSet.getString("channelid"));
                dco.setContent(resultSet.getString("content"));
                dco.setUsenum(resultSet.getLong("usenum"));
                clist.add(dco);
            }
        });
        if(clist.size()<1){
            throw new PortalException("channel " + id + " is not existed!");
        }
        DBChannelDTO dco = (DBChannelDTO)clist.get(0);
        try {
            PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(mapfile,
                    dco.getContent());
            ped.setUsenum(dco.getUsenum());
            // Requires the cache object to exist, which load() or sync() ensures.
            Vector vc = portletEntitysData.getPortlets();
            if (vc == null) {
                vc = new Vector();
                portletEntitysData.setPortlets(vc);
            }
            // replace an already cached entity with the same id
            for(Iterator it=vc.iterator();it.hasNext();){
                PortletEntityData pe = (PortletEntityData)it.next();
                if(pe.getId().equals(ped.getId())){
                    it.remove();
                    break;
                }
            }
            // The fresh entity goes to the end of the list, so list order changes after a reload.
            vc.add(ped);
            log.info("load channel entity id='" + ped.getId() + "', realname='"
                    + ped.getRealname() + "'.");
        }
        catch (Exception e1) {
            // Parsing happens before the removal above, so on failure the cached copy, if any, is
            // left as it was.
            log.error("load channel from db error! channelid=" + dco.getChannelId(), e1);
            return;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#save(java.lang.String)
     */
    public void save(String id) throws PortalException {
    	// Waits for sync as save() does; unlike save(), it writes only the cached entities whose
    	// id equals id.
    	int i = 0;
    	while(true){
    		if(!isSyncing) break;
    		if(i++>20) return;
			try {
				Thread.sleep(1000);
			}
			catch (Exception x) {
			}
    	}
    	
        log.debug("save channel " + id);
        // A null id is logged and ignored rather than thrown.
        if(id==null) {
            log.debug("id==null");
            return;
        }
        if(isSystemChannel(id)){
            sysChannels.save(id);
            return;
        }
        if (portletEntitysData == null) {
            log.error("portletEntitysData is null!");
            return;
        }
        String realpath = Environment.getInstance().getRealPath();
        String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
        Vector vc = portletEntitysData.getPortlets();
        if (vc == null) {
            log.error("portletEntitysData.getPortlets() is null!");
            return;
        }
        Iterator it = vc.iterator();
        while (it.hasNext()) {
            PortletEntityData ped = (PortletEntityData) it.next();
            final String channelId = ped.getId();
            // Every entry with this id is written, not just the first; if none match, nothing is
            // written.
            if(!id.equals(ped.getId())) continue;
            log.debug("save to db:" + id);
            try {
                final String content = CastorUtil.saveObjectToXMLString(mapfile, ped);
                if (content == null) {
                    log.error("channel id " + channelId + " content is null!");
                    continue;
                }
                DbUtil.execute("portal","update " + CHANNELS_TABLE_NAME + " set content=? where channelid=?",new HandlePreparedStatement(){
                    public void process(PreparedStatement preparedStatement) throws SQLException {
                        preparedStatement.setString(1,content);
                        preparedStatement.setString(2, channelId);
                        preparedStatement.executeUpdate();
                    }
                });
            }
            catch (Exception e1) {
                log.error("save channel to db error! channelid=" + channelId, e1);
                continue;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#getPortletEntity(java.lang.String)
     */
    public PortletEntityData getPortletEntity(String id) throws PortalException {
        // System ids are checked before the null checks; isSystemChannel(null) is false, so a null
        // id falls through to them.
        if(isSystemChannel(id)) return sysChannels.getPortletEntity(id);
        if (id == null
                || portletEntitysData == null 
                || portletEntitysData.getPortlets() == null) {
            if (id == null) log.debug("id==null");
            if (portletEntitysData == null) log.debug("portletEntitysData==null");
            if (portletEntitysData != null && portletEntitysData.getPortlets() == null)
                log.debug("portletEntitysData.getPortlets()==null");
            // Returns null rather than throwing when the id or the cache is missing.
            return null;
        }
        Iterator it = portletEntitysData.getPortlets().iterator();
        for (; it.hasNext();) {
            PortletEntityData portletEntity = (PortletEntityData) it.next();
            // Linear scan that returns the first entity with an equal id.
            if (id.equals(portletEntity.getId())) return portletEntity;
        }
        log.debug("portletEntity '" + id + "' is not found!");
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#getPortletEntitys()
     */
    public PortletEntitysData getPortletEntitys() throws PortalException {
        // Builds a new container listing system entities first, then database ones. The entity
        // objects are shared with both caches, so changing one changes the cached copy.
        Vector vc = new Vector();
        PortletEntitysData pes = sysChannels.getPortletEntitys();
        if(pes.getPortlets()!=null) vc.addAll(pes.getPortlets());
        if(portletEntitysData.getPortlets()!=null) vc.addAll(portletEntitysData.getPortlets());
        PortletEntitysData pp = new PortletEntitysData();
        pp.setVersion("1.0");
        pp.setPortlets(vc);
        return pp;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.syvatia.newportal.portlet.PortletEntityService#addPortletEntity(com.syvatia.newportal.portlet.conf.PortletEntityData)
     */
    public synchronized void addPortletEntity(PortletEntityData portletEntity) throws PortalException {
        // Waits for sync like the other writers, and returns without adding if sync still runs
        // after about 21 seconds.
        int ii = 0;
		while (true) {
			if (!isSyncing)
				break;
			if (ii++ > 20)
				return;
			try {
				Thread.sleep(1000);
			} catch (Exception x) {
			}
		}
    	if (portletEntity == null) { throw new PortalException("portletEntity is null"); }
        if(isSystemChannel(portletEntity.getId())){
            // System entities are handed to the delegate untouched.
            sysChannels.addPortletEntity(portletEntity);
            return;
        }
        if (portletEntitysData == null) {
            log.debug("portletEntitysData is null, created....");
            portletEntitysData = new PortletEntitysData();
            portletEntitysData.setVersion("1.0");
        }
        Vector ps = portletEntitysData.getPortlets();
        if (ps == null) {
            ps = new Vector();
            portletEntitysData.setPortlets(ps);
        }
        if (portletEntity.getId() == null) {
            // A missing id gets a random one from getRandId(), such as "P42017".
            portletEntity.setId(getRandId());
        }
        // append a counter to the original id until it is unique
        int i = 0;
        String oid = portletEntity.getId();
        while (true) {
            // Uniqueness is checked against the cache only: with "news" and "news1" cached, "news"
            // becomes "news2" after two passes. The new id is set on the caller's object.
            if (getPortletEntity(portletEntity.getId()) == null) {
                // The entity is cached before the insert so that the catch below can undo it with
                // ps.remove.
                ps.add(portletEntity);
                final String channelId = portletEntity.getId();
                String realpath = Environment.getInstance().getRealPath();
                String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
                try {
                    final String content = CastorUtil.saveObjectToXMLString(mapfile, portletEntity);
                    if (content == null) { throw new PortalException("add channel " + channelId
                                                                     + " error! content is null !"); }
                    // Only channelid and content are inserted; id and usenum are not supplied by
                    // this statement.
                    DbUtil.execute("portal","insert into " + CHANNELS_TABLE_NAME
                            + " (channelid, content) values (?, ?)",new HandlePreparedStatement(){
                        public void process(PreparedStatement preparedStatement) throws SQLException {
                            preparedStatement.setString(1,channelId);
                            preparedStatement.setString(2,content);
                            preparedStatement.execute();
                        }
                    });
                    log.info("add channel " + channelId + " to db.");
                }
                catch (Exception e) {
                    // Rolls back the cache: the caller gets a PortalException and the entity is no
                    // longer listed.
                    ps.remove(portletEntity);
                    throw new PortalException("add channel " + channelId + " error!", e);
                }
                // Cached access data is cleared only once the row has been inserted.
                PortletAccessManagerUtil.removeAllCache();
                return;
            }
            else {
                portletEntity.setId(oid + ++i);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#deletePortletEntity(java.lang.String)
     */
    public synchronized void deletePortletEntity(String id) throws PortalException {
    	// Waits for sync, then removes a non-system channel from both the cache and the database.
    	int i = 0;
    	while(true){
    		if(!isSyncing) break;
    		if(i++>20) return;
			try {
				Thread.sleep(1000);
			}
			catch (Exception x) {
			}
    	}
        if(isSystemChannel(id)){
            sysChannels.deletePortletEntity(id);
            return;
        }
        // A missing id or cache returns quietly, but an id absent from a populated cache throws at
        // the end.
        if (id == null
                || portletEntitysData == null 
                || portletEntitysData.getPortlets() == null) {
            if (id == null) log.debug("id==null");
            if (portletEntitysData == null) log.debug("portletEntitysData==null");
            if (portletEntitysData != null && portletEntitysData.getPortlets() == null)
                log.debug("portletEntitysData.getPortlets()==null");
            return;
        }
        log.debug("delete channel id='" + id + "'.");
        Iterator it = portletEntitysData.getPortlets().iterator();
        for (; it.hasNext();) {
            PortletEntityData portletEntity = (PortletEntityData) it.next();
            if (id.equals(portletEntity.getId())) {
                // Read-only entities are kept, and the call returns as if it had succeeded.
                if (portletEntity.isReadonly()) return;
                // Removed from the cache before the database deletes so that the catch can put it
                // back.
                it.remove();
                final String channelId = id;
                try {
                    // The channel row is deleted first, then its access rows, each in its own
                    // DbUtil call.
                    DbUtil.execute("portal","delete from " + CHANNELS_TABLE_NAME + " where channelid=?", new HandlePreparedStatement(){
                        public void process(PreparedStatement preparedStatement) throws SQLException {
                            preparedStatement.setString(1,channelId);
                            preparedStatement.execute();
                        }
                    });
                    
                    DbUtil.execute("portal","delete from " + ACCESS_TABLE_NAME + " where channelid=?", new HandlePreparedStatement(){
                        public void process(PreparedStatement preparedStatement) throws SQLException {
                            preparedStatement.setString(1,channelId);
                            preparedStatement.execute();
                        }
                    });
                }
                catch (Exception e) {
                    // On failure the entity is appended to the end of the list again and the error
                    // is rethrown.
                    portletEntitysData.getPortlets().add(portletEntity);
                    throw new PortalException(e.getMessage(), e);
                }
                return;
            }
        }
        throw new PortalException("portletEntity id='" + id + "' is not found!");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#init()
     */
    public void init() {
        isinit = true;
        try {
            // A failed load is only logged, so the timer still starts and a later sync can fill
            // the cache.
            this.load();
        }
        catch (PortalException e) {
            log.error(e.getMessage(), e);
        }
        // resync from the database every five minutes
        SyncTimerTask st = new SyncTimerTask(this);
        syncTimer = new Timer();
        // Delay and period are both 300000 ms, so the first sync runs five minutes after init, not
        // at once.
        syncTimer.schedule(st, 300000, 300000);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#destroy()
     */
    public void destroy() {
        // The timer is cancelled first so that no later sync starts during the final save.
        if (syncTimer != null) syncTimer.cancel();
        try {
            this.save();
        }
        catch (PortalException e) {
            log.error(e.getMessage(), e);
        }
    }

    public String getRandId() {
        // Seeds a new Random with the current millisecond and returns "P" plus a value from 0 to
        // 999998. Two calls in the same millisecond give the same id, which addPortletEntity's
        // counter then makes unique.
        Random r = new Random(new Date().getTime());
        return "P" + r.nextInt(999999);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvatia.newportal.portlet.PortletEntityService#isInit()
     */
    public boolean isInit() {
        return isinit;
    }

    /**
     * Timer task that runs sync() on the service. Every exception is caught and printed because an
     * exception escaping run() would end the Timer thread and stop later syncs.
     */
    static class SyncTimerTask extends TimerTask {
        private PortletEntityService _ps;

        public void run() {
            if (_ps == null) return;
            try {
                _ps.sync();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public SyncTimerTask(PortletEntityService ps) {
            _ps = ps;
        }
    }
}
