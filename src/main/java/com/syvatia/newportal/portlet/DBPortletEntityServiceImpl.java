/*
 * Keeps channel (portlet entity) definitions in memory and persists each non-system one as an XML
 * CLOB row in T_PORTAL_CHANNELS, converting between the two with Castor and a single-entity
 * mapping file. Ids starting with "sys" are handed to a separate PortletEntityServiceImpl held in
 * sysChannels. init() runs load() and then a timer that calls sync() every five minutes to reread
 * the table. destroy() stops the timer and writes everything back through save(). The isSyncing
 * flag is set during a sync; save, the single-id load and save, add and delete poll it before
 * touching the shared Vector in portletEntitysData.
 */
package com.syvatia.newportal.portlet;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.db.DatabaseService;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.db.HandlePreparedStatement;
import com.syvatia.newportal.db.HandlePreparedStatement2;
import com.syvatia.newportal.db.HandleResultSet;
import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.portlet.conf.PortletEntitysData;
import com.syvatia.newportal.security.PortletAccessManagerUtil;
import com.syvatia.newportal.util.CastorUtil;
import com.syvatia.newportal.util.PortalException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import oracle.sql.CLOB;

import org.apache.log4j.Category;

public class DBPortletEntityServiceImpl implements PortletEntityService{
  /**
   * One row per channel, keyed by the channelid column, with the entity XML in the content CLOB
   * and a separate usenum column.
   */
  private String CHANNELS_TABLE_NAME = "T_PORTAL_CHANNELS";
  /**
   * Rows here carry a channelid and are deleted together with the channel they refer to.
   */
  private String ACCESS_TABLE_NAME = "T_PORTAL_PORTLETACCESS";
  /**
   * Set by init() before load() runs, so it is true even when that load fails.
   */
  private boolean isinit = false;
  private boolean isAdding = false;
  /**
   * Polled by the other writers, each sleeping one second per check and giving up after a fixed
   * number of checks.
   */
  private boolean isSyncing = false;
  private static Category log = Category.getInstance(DBPortletEntityServiceImpl.class);

  /**
   * Holds only the database-backed entities. load() replaces the whole object, and sync() replaces
   * only its Vector.
   */
  private PortletEntitysData portletEntitysData = null;

  /**
   * Created only in load(), so load() must have run before any call that delegates a system id.
   */
  PortletEntityServiceImpl sysChannels = null;

  private Timer syncTimer = null;

  public DBPortletEntityServiceImpl(DatabaseService dbService){
  }

  /**
   * The prefix test ignores case, so "SysMenu" and "SYSX" count as system ids, "mysys" does not,
   * and null returns false.
   */
  public boolean isSystemChannel(String id){
    if(id==null)return false;
    return id.toLowerCase().startsWith("sys");
  }


  public static void main(String[] args) {
  }

  /**
   * Rereads every row and swaps in a freshly parsed Vector, so in-memory changes not yet saved are
   * replaced by the database contents. It is synchronized with addPortletEntity and
   * deletePortletEntity, so it cannot run during either of them.
   */
  public synchronized void sync() throws PortalException {
    int i=0;
    // wait for a running add to finish, give up after about 30 seconds
    while(isAdding){
      // The counter is tested before it is incremented, so up to 31 one-second sleeps happen
      // before the method returns without syncing and without an error.
      if(i++>30)return;
      try{
        Thread.sleep(1000);
      }catch(Exception e){

      }
    }
    log.debug("sync channels from db..........");
    // Set before the query so that writers polling the flag wait instead of working on a Vector
    // that is about to be replaced. The finally clause clears it even when the query throws.
    isSyncing = true;
    try{
      if(portletEntitysData==null){
        portletEntitysData = new PortletEntitysData();
      }
      // Rows are only collected inside the result-set callback. XML parsing happens afterwards,
      // outside the database call.
      final List clist = new ArrayList(100);

      DbUtil.execute("portal",
                     "select * from " + CHANNELS_TABLE_NAME,
                     new HandleResultSet() {
        public void process(ResultSet resultSet) throws SQLException {
          DBChannelDTO dco = new DBChannelDTO();
          dco.setId(resultSet.getLong("id"));
          dco.setChannelId(resultSet.getString("channelid"));
          // getSubString is 1-based, so (1, length) returns the whole text. A null CLOB leaves the
          // DTO's content unset.
          CLOB clob = (oracle.sql.CLOB)resultSet.getClob("content");
          if(clob!=null){
            dco.setContent( clob.getSubString(1, (int)clob.length()));
          }
          dco.setUsenum(resultSet.getLong("usenum"));
          clist.add(dco);
        }
      });

      String realpath = Environment.getInstance().getRealPath();
      String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
      Vector vc = new Vector();

        Iterator it = clist.iterator();
        while(it.hasNext()){
          DBChannelDTO dco = (DBChannelDTO)it.next();

          try {
            PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(mapfile, dco.getContent());
            // usenum is read from its own column and set on the parsed entity after Castor has
            // built it.
            ped.setUsenum(dco.getUsenum());
            vc.add(ped);
          }catch (Exception e) {
            log.error("load channel from db error! channelid=" + dco.getChannelId(),e);
          }
        }

      // The new Vector is installed in a single assignment, and only after every row has been
      // processed.
      portletEntitysData.setPortlets(vc);
    }finally{
      isSyncing = false;
    }
  }

  /**
   * Loads the system channels first, then builds a new container and fills it with the same
   * row-to-entity conversion as sync(). Unlike sync(), it neither waits for nor sets isSyncing.
   */
  public void load() throws PortalException {
    log.debug("load channel from db......");

    sysChannels = new PortletEntityServiceImpl();
    sysChannels.load();

    String realpath = Environment.getInstance().getRealPath();
    String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
    portletEntitysData = new PortletEntitysData();

    final List clist = new ArrayList(100);

    DbUtil.execute("portal",
                   "select * from " + CHANNELS_TABLE_NAME,
                   new HandleResultSet() {
      public void process(ResultSet resultSet) throws SQLException {
        DBChannelDTO dco = new DBChannelDTO();
        dco.setId(resultSet.getLong("id"));
        dco.setChannelId(resultSet.getString("channelid"));
         CLOB clob = (oracle.sql.CLOB)resultSet.getClob("content");
         if(clob!=null){
           dco.setContent( clob.getSubString(1, (int)clob.length()));
         }
        dco.setUsenum(resultSet.getLong("usenum"));
        clist.add(dco);
      }
    });

    Vector vc = new Vector();

    Iterator it = clist.iterator();
    while (it.hasNext()) {
      DBChannelDTO dco = (DBChannelDTO) it.next();
      try {
        PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(mapfile, dco.getContent());
        ped.setUsenum(dco.getUsenum());
        vc.add(ped);
        log.info("load channel entity id='" + ped.getId() + "', realname='" + ped.getRealname() + "'.");
      } catch (Exception e) {
        log.error("load channel from db error! channelid=" + dco.getChannelId(),e);
      }
    }

    portletEntitysData.setPortlets(vc);
  }

  /**
   * Writes every non-system in-memory entity back to its existing row. Each entity uses its own
   * database call, so one failure is logged and the loop moves on to the next entity.
   */
  public void save() throws PortalException {
    log.debug("save channels......");
    int i=0;
    // wait for a running sync to finish, give up after about 20 seconds
    while(isSyncing){
      // After 21 one-second checks the method returns without saving anything, including the
      // system channels.
      if(i++>20)return;
      try{
        Thread.sleep(1000);
      }catch(Exception e){

      }
    }
    try {
      // A failure saving the system channels is only logged, and the database-backed entities are
      // still written.
      sysChannels.save();
    } catch (PortalException e) {
      log.error(e.getMessage(), e);
    }

    if(portletEntitysData==null){
      log.error("portletEntitysData is null!");
      return;
    }
    String realpath = Environment.getInstance().getRealPath();
    String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
    Vector vc = portletEntitysData.getPortlets();
    if(vc==null){
      log.error("portletEntitysData.getPortlets() is null!");
      return;
    }

      Iterator it = vc.iterator();
      while(it.hasNext()){
        PortletEntityData ped =  (PortletEntityData)it.next();

        final String channelId = ped.getId();
        // System entities are skipped here because sysChannels.save() above already covers them.
        if(isSystemChannel(channelId))continue;
        try {
          // Serialized with the same mapping file that load and sync parse with. A null result
          // skips this entity.
          final String content = CastorUtil.saveObjectToXMLString(mapfile, ped);
          if(content==null){
            log.error("channel id " + channelId + " content is null!");
            continue;
          }
          // The CLOB is written in two steps: the update sets the column to empty_clob(), then the
          // row is selected FOR UPDATE to get a writable locator, and the text is streamed into
          // it. Both statements run on the connection passed to the callback.
          DbUtil.execute("portal",
                         "update " + CHANNELS_TABLE_NAME + " set content=empty_clob() where channelid=?",
                         new HandlePreparedStatement2() {
            public void process(PreparedStatement preparedStatement, Connection con) throws SQLException {
              preparedStatement.setString(1, channelId);
              preparedStatement.executeUpdate();
              String sql = "select content from " + CHANNELS_TABLE_NAME + " where channelid=? for update";
              // The parameter is reused for the select, and the finally clause closes this second
              // statement.
              preparedStatement = con.prepareStatement(sql);
              ResultSet rs = null;
              try{
                preparedStatement.setString(1, channelId);
                rs = preparedStatement.executeQuery();
                CLOB clob = null;
                // If no row has this channelid, both statements match nothing and nothing is
                // written, so save only updates rows that already exist.
                if(rs.next()){
                  clob = (oracle.sql.CLOB) rs.getClob("content");
                  if (clob != null) {
                    Writer wr = clob.getCharacterOutputStream();
                    wr.write(content);
                    wr.flush();
                    wr.close();
                  }
                }
              }catch(IOException e){
                // The IOException is rewrapped so it fits the callback's SQLException signature.
                // Only the message is carried over, not the cause.
                throw new SQLException(e.getMessage());
              }finally {
                DbUtil.close(rs);
                DbUtil.close(preparedStatement);
              }
            }

          });
        }catch(Exception e){
          log.error("save channel to db error! channelid=" + channelId,e);
        }
      }

  }

  /**
   * Refreshes one entity from its row: it replaces the first in-memory entry with the same id, or
   * appends the entity if there is none. A system id is delegated at once, without waiting for a
   * sync.
   */
  public void load(final String id) throws PortalException {
    if(isSystemChannel(id)){
      sysChannels.load(id);
      return;
    }
    int i=0;
    while(isSyncing){
      // A sync that lasts longer than 21 checks makes this return silently, without loading.
      if(i++>20)return;
      try{
        Thread.sleep(1000);
      }catch(Exception e){

      }
    }
    String realpath = Environment.getInstance().getRealPath();
    String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";

    final List clist = new ArrayList();
    DbUtil.execute("portal",
                   "select id,channelid,content,usenum from " + CHANNELS_TABLE_NAME + " where channelid=?",
                   new HandlePreparedStatement() {
      public void process(PreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setString(1, id);
        ResultSet resultSet = null;
        try{
          resultSet = preparedStatement.executeQuery();
          if(resultSet.next()){
            DBChannelDTO dco = new DBChannelDTO();
            dco.setId(resultSet.getLong("id"));
            dco.setChannelId(resultSet.getString("channelid"));
            CLOB clob = (oracle.sql.CLOB)resultSet.getClob("content");
            if(clob!=null){
                dco.setContent( clob.getSubString(1, (int)clob.length()));
            }
            dco.setUsenum(resultSet.getLong("usenum"));
            clist.add(dco);
          }
        }finally{
          DbUtil.close(resultSet);
        }
      }
    });
    // A missing row is the one failure here that throws. Parse errors below are only logged.
    if(clist.size()<1){
      throw new PortalException("channel "+ id + " is not existed!");
    }

    DBChannelDTO dco = (DBChannelDTO) clist.get(0);
    try {
      PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(mapfile, dco.getContent());
      ped.setUsenum(dco.getUsenum());

      Vector vc = portletEntitysData.getPortlets();
      if(vc==null){
        vc = new Vector();
        portletEntitysData.setPortlets(vc);
      }

      Iterator it = vc.iterator();
      while(it.hasNext()){
        PortletEntityData pe = (PortletEntityData)it.next();
        // Only the first matching entry is removed, and the fresh copy is then added at the end,
        // so the list order changes.
        if(pe.getId().equals(ped.getId())){
          it.remove();
          break;
        }
      }

      vc.add(ped);
      log.info("load channel entity id='" + ped.getId() + "', realname='" + ped.getRealname() + "'.");
    }catch (Exception e) {
      log.error("load channel from db error! channelid=" + dco.getChannelId(),e);
    }
  }

  /**
   * Writes back only the in-memory entries whose id equals id exactly, with the same two-step CLOB
   * write as save(). The null and system-id checks come after the wait, so they also wait for a
   * running sync.
   */
  public void save(String id) throws PortalException {
    log.debug("save channel "+ id);
    int i=0;
    while(isSyncing){
      if(i++>20)return;
      try{
        Thread.sleep(1000);
      }catch(Exception e){

      }
    }
    if(id==null){
      log.debug("id==null");
      return;
    }
    if(isSystemChannel(id)){
      sysChannels.save(id);
      return;
    }

    if(portletEntitysData==null){
      log.error("portletEntitysData is null!");
      return;
    }

    String realpath = Environment.getInstance().getRealPath();
    String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
    Vector vc = portletEntitysData.getPortlets();
    if(vc==null){
      log.error("portletEntitysData.getPortlets() is null!");
      return;
    }

    Iterator it = vc.iterator();
    while(it.hasNext()){
      PortletEntityData ped =  (PortletEntityData)it.next();

      final String channelId = ped.getId();
      // The comparison is case-sensitive, and every matching entry is written, not only the first.
      if(!id.equals(ped.getId()))continue;
      log.debug("save to db:"+id);
      try {
        final String content = CastorUtil.saveObjectToXMLString(mapfile, ped);

        if(content==null){
          log.error("channel id " + channelId + " content is null!");
          continue;
        }
        DbUtil.execute("portal",
                       "update " + CHANNELS_TABLE_NAME + " set content=empty_clob() where channelid=?",
                       new HandlePreparedStatement2() {
          public void process(PreparedStatement preparedStatement, Connection con) throws SQLException {
            preparedStatement.setString(1, channelId);
            preparedStatement.executeUpdate();
            String sql = "select content from " + CHANNELS_TABLE_NAME + " where channelid=? for update";
            preparedStatement = con.prepareStatement(sql);
            ResultSet rs = null;
            try{
              preparedStatement.setString(1, channelId);
              rs = preparedStatement.executeQuery();
              CLOB clob = null;
              if(rs.next()){
                clob = (oracle.sql.CLOB) rs.getClob("content");
                if (clob != null) {
                  Writer wr = clob.getCharacterOutputStream();
                  wr.write(content);
                  wr.flush();
                  wr.close();
                }
              }
            }catch(IOException e){
              throw new SQLException(e.getMessage());
            }finally {
              DbUtil.close(rs);
              DbUtil.close(preparedStatement);
            }
          }

        });
      }catch(Exception e){
        log.error("save channel to db error! channelid=" + channelId,e);
      }
    }
  }

  /**
   * A linear scan that returns the first entity with an equal id, or null when the id is null,
   * nothing is loaded, or no entity matches.
   */
  public PortletEntityData getPortletEntity(String id) throws PortalException {
    // The prefix check runs before the null check, and isSystemChannel(null) is false, so a null
    // id reaches the null-return branch.
    if(isSystemChannel(id))
      return sysChannels.getPortletEntity(id);

      if (id == null || portletEntitysData==null || portletEntitysData.getPortlets()==null){
        if(id==null)
          log.debug("id==null");
        if(portletEntitysData==null)
          log.debug("portletEntitysData==null");
        if(portletEntitysData!=null && portletEntitysData.getPortlets()==null)
          log.debug("portletEntitysData.getPortlets()==null");
        return null;
      }

      Iterator it = portletEntitysData.getPortlets().iterator();
      PortletEntityData portletEntity;
      while (it.hasNext()) {
        portletEntity = (PortletEntityData) it.next();
        if (id.equals(portletEntity.getId())) {
          return portletEntity;
        }
      }

    log.debug("portletEntity '" + id + "' is not found!");
    return null;
  }

  /**
   * Returns a new container with the system entities first and the database ones after, version
   * "1.0". Vector.addAll copies references, so changes to the returned entities change the
   * service's own objects.
   */
  public PortletEntitysData getPortletEntitys() throws PortalException {
    Vector vc = new Vector();
    PortletEntitysData pes = sysChannels.getPortletEntitys();
    if(pes.getPortlets()!=null) vc.addAll(pes.getPortlets());
    if(portletEntitysData.getPortlets()!=null) vc.addAll(portletEntitysData.getPortlets());

    PortletEntitysData pp = new PortletEntitysData();
    pp.setVersion("1.0");
    pp.setPortlets(vc);
    return pp;
  }

  /**
   * Adds the entity to memory before inserting its row, and removes it again if serializing or the
   * insert fails. The access-manager cache is cleared only on success.
   */
  public synchronized void addPortletEntity(PortletEntityData portletEntity) throws PortalException {
    int ii=0;
    while(isSyncing){
      if(ii++>20)return;
      try{
        Thread.sleep(1000);
      }catch(Exception e){

      }
    }

    if (portletEntity == null) {
      throw new PortalException("portletEntity is null");
    }

    // A system id is delegated without the uniqueness loop or the cache clear below.
    if(isSystemChannel(portletEntity.getId())){
      sysChannels.addPortletEntity(portletEntity);
      return;
    }

    if (portletEntitysData==null){
      log.debug("portletEntitysData is null, created....");
      portletEntitysData = new PortletEntitysData();
      portletEntitysData.setVersion("1.0");
    }

    Vector ps = portletEntitysData.getPortlets();
    if (ps == null) {
      ps = new Vector();
      portletEntitysData.setPortlets(ps);
    }

    if(portletEntity.getId()==null){
      portletEntity.setId(getRandId());
    }

    // append a counter to the id until it is unique
    int i=0;
    // The suffix is appended to the original id each time. If "P42" and "P421" are both taken, the
    // loop tries "P421" and then settles on "P422". Uniqueness is checked only against the
    // entities in memory, through getPortletEntity.
    String oid = portletEntity.getId();
    while(true){
      if(getPortletEntity(portletEntity.getId())==null){
        break;
      }
      i++;
      portletEntity.setId(oid + i);
    }

    ps.add(portletEntity);

    final String channelId = portletEntity.getId();
    String realpath = Environment.getInstance().getRealPath();
    String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";

    try {
      final String content = CastorUtil.saveObjectToXMLString(mapfile, portletEntity);
      if (content == null) {
        throw new PortalException("add channel " + channelId + " error! content is null !");
      }
      // The insert supplies only channelid and an empty CLOB, which is then filled by the same
      // select-for-update write as save(). The statement sets no other columns.
      DbUtil.execute("portal",
                     "insert into " + CHANNELS_TABLE_NAME +
                     " (channelid, content) values (?, empty_clob())",
                     new HandlePreparedStatement2() {
        public void process(PreparedStatement preparedStatement, Connection con) throws SQLException {

          preparedStatement.setString(1, channelId);
          preparedStatement.executeUpdate();
          String sql = "select content from " + CHANNELS_TABLE_NAME + " where channelid=? for update";
          preparedStatement = con.prepareStatement(sql);
          ResultSet rs = null;
          try{
            preparedStatement.setString(1, channelId);
            rs = preparedStatement.executeQuery();
            CLOB clob = null;
            if(rs.next()){
              clob = (oracle.sql.CLOB) rs.getClob("content");
              if (clob != null) {
                Writer wr = clob.getCharacterOutputStream();
                wr.write(content);
                wr.flush();
                wr.close();
              }
            }
          }catch(IOException e){
            throw new SQLException(e.getMessage());
          }finally {
            DbUtil.close(rs);
            DbUtil.close(preparedStatement);
          }
        }
      });
      log.info("add channel " + channelId + " to db.");

    } catch (Exception e) {
      // The entity added above is taken out of memory again, and the original exception becomes
      // the cause of the PortalException.
      ps.remove(portletEntity);
      throw new PortalException("add channel " + channelId + " error!", e);
    }

    PortletAccessManagerUtil.removeAllCache();
  }

  /**
   * A system id is delegated before any wait. A null id or missing data returns quietly, a
   * read-only match returns without deleting, and an id that is not found throws.
   */
  public synchronized void deletePortletEntity(String id) throws PortalException {
    if(isSystemChannel(id)){
      sysChannels.deletePortletEntity(id);
      return;
    }
    int i=0;
    while(isSyncing){
      if(i++>20)return;
      try{
        Thread.sleep(1000);
      }catch(Exception e){

      }
    }
    if(id == null || portletEntitysData==null || portletEntitysData.getPortlets()==null){
      if(id==null)
        log.debug("id==null");
      if(portletEntitysData==null)
        log.debug("portletEntitysData==null");
      if(portletEntitysData!=null && portletEntitysData.getPortlets()==null)
        log.debug("portletEntitysData.getPortlets()==null");
      return;
    }

    log.debug("delete channel id='" + id + "'.");

    Vector vc = portletEntitysData.getPortlets();
    Iterator it = vc.iterator();
    PortletEntityData portletEntity;
    while (it.hasNext()) {
      portletEntity = (PortletEntityData) it.next();
      if (id.equals(portletEntity.getId())) {
        if (portletEntity.isReadonly()) {
          return;
        }

        // The entity leaves memory before the database deletes and goes back if they fail. Its
        // rows in the access table are removed too.
        it.remove();

        final String channelId = id;
        try {
          DbUtil.execute("portal", "delete from " + CHANNELS_TABLE_NAME + " where channelid=?", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
              preparedStatement.setString(1, channelId);
              preparedStatement.execute();
            }
          });
          DbUtil.execute("portal", "delete from " + ACCESS_TABLE_NAME + " where channelid=?", new HandlePreparedStatement() {
            public void process(PreparedStatement preparedStatement) throws SQLException {
              preparedStatement.setString(1, channelId);
              preparedStatement.execute();
            }
          });
        } catch (Exception e) {
          // A failed delete puts the entity back at the end of the Vector, not in its old
          // position.
          vc.add(portletEntity);
          throw new PortalException(e.getMessage(), e);
        }

        return;
      }
    }

    throw new PortalException("portletEntity id='" + id + "' is not found!");
  }

  public void init() {
    isinit = true;
    try {
      load();
    }catch(PortalException e) {
        log.error(e.getMessage(), e);
    }
    SyncTimerTask st = new SyncTimerTask(this);
    syncTimer = new Timer();
    // The first run is 300000 ms (five minutes) after init, and later runs follow at the same
    // interval. java.util.Timer runs its tasks on one background thread.
    syncTimer.schedule(st, 300000, 300000);
  }

  public void destroy() {
    // The timer is cancelled before the final save, so no further sync can replace the list
    // afterwards. save() still waits on isSyncing if a sync is already running.
    if(syncTimer!=null)syncTimer.cancel();
    try {
      save();
    } catch (PortalException e) {
      log.error(e.getMessage(),e);
    }
  }

  /**
   * Seeded with the current time in milliseconds, so calls in the same millisecond return the same
   * id. nextInt(999999) gives 0 to 999998, so ids range from "P0" to "P999998".
   */
  public String getRandId(){
    java.util.Random r = new java.util.Random(new java.util.Date().getTime());
    return "P"+r.nextInt(999999);
  }

  /**
   * The timer task calls sync() and catches every exception itself, because an uncaught exception
   * would end the Timer thread and stop all later syncs.
   */
  static class SyncTimerTask extends TimerTask {
    private PortletEntityService _ps;
    public SyncTimerTask(PortletEntityService ps){
      _ps = ps;
    }
    public void run() {
      if(_ps==null)return;
      try{
        _ps.sync();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Reports only that init() has been called, not whether its load succeeded.
   */
  public boolean isInit(){
    return isinit;
  }

}
