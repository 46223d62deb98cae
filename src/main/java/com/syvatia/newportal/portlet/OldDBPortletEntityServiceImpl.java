/*
 * Keeps portlet entities (channels) in memory, backed by rows of the channels table whose content
 * column holds each entity as XML read and written through the Castor mapping file under
 * WEB-INF/conf. Ids starting with "sys" in any letter case go to a separate
 * PortletEntityServiceImpl held in sysChannels, and all other ids are read from and written to the
 * database. init runs load, which creates sysChannels and so has to come before calls that use it,
 * then starts a timer that calls sync every five minutes to rebuild the in-memory list. destroy
 * stops the timer and saves everything. While a sync runs, the isSyncing flag makes writers and
 * single-entity loads poll once a second, up to a fixed number of tries.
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

import java.io.StringReader;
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

//把channel数据文件放到数据中
public class OldDBPortletEntityServiceImpl implements PortletEntityService {
	/**
	 * Each row holds one channel in the columns id, channelid, content and usenum, and content is
	 * the XML form of a PortletEntityData.
	 */
	private String CHANNELS_TABLE_NAME = "T_PORTAL_CHANNELS";
	/**
	 * Rows here are keyed by channelid too, and they are deleted together with their channel.
	 */
	private String ACCESS_TABLE_NAME = "T_PORTAL_PORTLETACCESS";
	/**
	 * Set by init and returned by isInit, with no other reads.
	 */
	private boolean isinit = false;
	/**
	 * sync polls while this is true before it rebuilds the list.
	 */
	private boolean isAdding = false;
	/**
	 * True only while sync rebuilds the list; save, load(id), save(id), addPortletEntity and
	 * deletePortletEntity poll until it clears.
	 */
	private boolean isSyncing = false;

	private static Category log = Category.getInstance(com.syvatia.newportal.portlet.OldDBPortletEntityServiceImpl.class);

	/**
	 * Cached non-system entities; null until load, sync or addPortletEntity creates it.
	 */
	private  PortletEntitysData portletEntitysData=null;
	/**
	 * Handles every id that isSystemChannel accepts; load() creates it.
	 */
	PortletEntityServiceImpl sysChannels = null;
	// 定时器
	private Timer syncTimer = null;
	//将以sys开头的频道当作是系统频道,直接交给sysChannels处理
	public boolean isSystemChannel(String id) {
		// Example: "SysNews" and "sys" match, "mysys" does not, and null never matches.
		if (id == null)
			return false;
		else
			return id.toLowerCase().startsWith("sys");
	}

	public OldDBPortletEntityServiceImpl(DatabaseService dbService) {
		;
	}

	public static void main(String[] args) {
	}

	//从数据库同步channel到内存
	public synchronized void sync() throws PortalException {
		//如果正在增加channel则等待
		int i=0;
		// While isAdding is set the loop sleeps one second per try, and after 31 sleeps it leaves
		// without touching the list.
		while (true) {
			if (!isAdding) {
				log.debug("start sync channels from db..........");
				// isSyncing is cleared in finally, so a failed query still releases callers that
				// are waiting.
				isSyncing = true;
				try {
					if (portletEntitysData == null) {
						portletEntitysData = new PortletEntitysData();
					}
					// Rows are first copied into DTOs, and their XML is parsed only after the
					// query has finished.
					final List clist = new ArrayList(100);
					DbUtil.execute("portal", "select * from " + CHANNELS_TABLE_NAME, new HandleResultSet() {
						public void process(ResultSet resultSet) throws SQLException {
							final DBChannelDTO dco = new DBChannelDTO();
							dco.setId(resultSet.getLong("id"));
							dco.setChannelId(resultSet.getString("channelid"));
							dco.setContent(resultSet.getString("content"));
							dco.setUsenum(resultSet.getLong("usenum"));
							clist.add(dco);

						}
					});
					String realpath = Environment.getInstance().getRealPath();
					final String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";

					Vector vc = new Vector();
					Iterator it = clist.iterator();
					while (it.hasNext()) {
						DBChannelDTO dco = (DBChannelDTO) it.next();
						try {
							// A row whose XML fails to parse is logged and left out, so one bad
							// row does not stop the others from loading.
							PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(mapfile,
									dco.getContent());
							// usenum is taken from its own column and overrides whatever value the
							// XML gave.
							ped.setUsenum(dco.getUsenum());
							vc.add(ped);
							log.debug("sync channel entity id='" + ped.getId() + "', realname='" + ped.getRealname()
									+ "'.");
						} catch (Exception e1) {
							log
									.error("load channel from db error! channelid=" + dco.getChannelId(),
											e1);
						}
					}
					// The list is replaced in one step, so readers see either the old Vector or
					// the complete new one.
					portletEntitysData.setPortlets(vc);
				} finally {
					isSyncing = false;
				}
				break;
			}
			//等待超过30秒则退出
			if (i++>30)break;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	//从数据库加载channel到内存,系统频道由sysChannels加载
	public void load() throws PortalException {
		log.debug("load channel from db......");
		// Unlike sync, load also creates sysChannels, and it neither waits on nor sets isSyncing.
		sysChannels = new PortletEntityServiceImpl();
		sysChannels.load();
		String realpath = Environment.getInstance().getRealPath();
		final String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";

		portletEntitysData = new PortletEntitysData();
		final List clist = new ArrayList(100);
		DbUtil.execute("portal", "select * from " + CHANNELS_TABLE_NAME, new HandleResultSet() {
			public void process(ResultSet resultSet) throws SQLException {
				final DBChannelDTO dco = new DBChannelDTO();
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
				PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(mapfile,
						dco.getContent());
				ped.setUsenum(dco.getUsenum());
				vc.add(ped);
				log.info("load channel entity id='" + ped.getId() + "', realname='" + ped.getRealname() + "'.");
			} catch (Exception e1) {
				log.error("load channel from db error! channelid=" + dco.getChannelId(), e1);
			}
		}
		portletEntitysData.setPortlets(vc);
	}

	//把内存中的channel保存到数据库
	public void save() throws PortalException {
		log.debug("save channels......");
		int i=0;
		// While a sync runs, the loop waits up to 21 one-second sleeps and then returns without
		// saving anything.
		while (true) {
			if (!isSyncing) {
				try {
					// A failure to save system channels is only logged, and the database save
					// still goes ahead.
					sysChannels.save();
				} catch (PortalException e) {
					log.error(e.getMessage(), e);
				}
				if (portletEntitysData == null) {
					log.error("portletEntitysData is null!");
					return;
				}
				String realpath = Environment.getInstance().getRealPath();
				final String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
				Vector vc = portletEntitysData.getPortlets();
				if (vc == null) {
					log.error("portletEntitysData.getPortlets() is null!");
					return;
				}

				Iterator it = vc.iterator();
				while (it.hasNext()) {
					PortletEntityData ped = (PortletEntityData) it.next();
					final String channelId = ped.getId();
					// System ids are skipped because sysChannels.save above has already handled
					// them.
					if (isSystemChannel(channelId)) {
						continue;
					}
					try {
						final String content = CastorUtil.saveObjectToXMLString(mapfile, ped);
						if (content==null) {
							log.error("channel id "+channelId+" content is null!");
							continue;
						}
						// Only updates rows that already exist, so an entity with no row is not
						// written; rows are created only by addPortletEntity.
						DbUtil.execute("portal", "update " + CHANNELS_TABLE_NAME + " set content=? where channelid=?",
								new HandlePreparedStatement() {
									public void process(PreparedStatement preparedStatement) throws SQLException {
										StringReader sr = new StringReader(content);
										// The XML is bound as a character stream whose length is
										// content.length() characters.
										preparedStatement.setCharacterStream(1, sr, content.length());
										preparedStatement.setString(2, channelId);
										preparedStatement.executeUpdate();
									}
								});
					} catch (Exception e1) {
						log.error("save channel to db error! channelid=" + channelId, e1);
					}
				}
				break;
			}
			if (i++>20)break;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	public void load(final String id) throws PortalException {
		// System ids are routed at once, without waiting for a running sync.
		if (isSystemChannel(id)) {
			sysChannels.load(id);
			return;
		}
		int i=0;
		while (true) {
			if (!isSyncing) {
				String realpath = Environment.getInstance().getRealPath();
				final	String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
				final List clist = new ArrayList();
				// This handler steps the result set itself and reads only the first row, so any
				// further row with the same channelid is ignored.
				DbUtil.execute("portal","select id,channelid,content,usenum from "+CHANNELS_TABLE_NAME+" where channelid=?",new HandlePreparedStatement(){
					 public void process(PreparedStatement preparedStatement) throws SQLException {
						preparedStatement.setString(1, id);
						// the result set closes with the statement
						ResultSet resultSet = preparedStatement.executeQuery();
						if (!resultSet.next()) return;
					 final DBChannelDTO dco = new DBChannelDTO();
						dco.setId(resultSet.getLong("id"));
						dco.setChannelId(resultSet.getString("channelid"));
						dco.setContent(resultSet.getString("content"));
						dco.setUsenum(resultSet.getLong("usenum"));
						clist.add(dco);
				 }

				});

			// No row for the id is an error.
			if (clist.size() < 1)
					throw new PortalException("channel " + id + " is not existed!");

				// Exactly one DTO is present here, because the handler adds at most one.
				final DBChannelDTO dco = (DBChannelDTO) clist.get(0);
				try {
					PortletEntityData ped = (PortletEntityData) CastorUtil.getObjectFromXMLString(mapfile, dco
							.getContent());
					ped.setUsenum(dco.getUsenum());
					Vector vc = portletEntitysData.getPortlets();
					if (vc == null) {
						vc = new Vector();
						portletEntitysData.setPortlets(vc);
					}
					// The first cached entity with the same id is removed before the new one is
					// appended, so a reload replaces the entry, which then moves to the end of the
					// list.
					Iterator it = vc.iterator();
					while (it.hasNext()) {
						PortletEntityData pe = (PortletEntityData) it.next();
						if (pe.getId().equals(ped.getId())) {
							it.remove();
							break;
						}
					}
					vc.add(ped);
					log.info(
							"load channel entity id='" + ped.getId() + "', realname='" + ped.getRealname() + "'.");
				} catch (Exception e1) {
					log.error("load channel from db error! channelid=" + dco.getChannelId(),
							e1);
				}
				break;
			}
			if (i++>20)break;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	public void save(String id) throws PortalException {
		log.debug("save channel " + id);
		int i=0;
		while (true) {
			if (!isSyncing) {
				// A null id is checked only after any running sync has ended, and nothing is saved
				// for it.
				if (id==null){
					log.debug("id==null");
					break;
				}
				if (isSystemChannel(id)) {
					sysChannels.save(id);
					break;
				}
				if (portletEntitysData == null) {
					log.error("portletEntitysData is null!");
					break;
				}
				String realpath = Environment.getInstance().getRealPath();
				final 	String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";
				Vector vc = portletEntitysData.getPortlets();
				if (vc == null) {
					log.error("portletEntitysData.getPortlets() is null!");
					return;
				}

				Iterator it = vc.iterator();
				while (it.hasNext()) {
					PortletEntityData ped = (PortletEntityData) it.next();
					final	String channelId = ped.getId();
					// Every cached entity with this id is written, and each update targets the
					// same row.
					if (!id.equals(ped.getId()))
						continue;
					log.debug("save to db:"+id);
					try {
						final String content = CastorUtil.saveObjectToXMLString(mapfile, ped);

						if (content==null) {
							log.error("channel id "+channelId+" content is null!");
							continue;
						}

						DbUtil.execute("portal", "update " + CHANNELS_TABLE_NAME + " set content=? where channelid=?",
								new HandlePreparedStatement() {
									public void process(PreparedStatement preparedStatement) throws SQLException {
										StringReader sr = new StringReader(content);
										preparedStatement.setCharacterStream(1, sr, content.length());
										preparedStatement.setString(2, channelId);
										preparedStatement.executeUpdate();
									}
								});
					} catch (Exception e1) {
						log.error("save channel to db error! channelid=" + channelId, e1);
					}
				}
				break;
			}
			if (i++>20)break;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}
    //直接从内存中查找channel
	public PortletEntityData getPortletEntity(String id)

		throws PortalException {
		// System ids are answered by sysChannels even when the id lookup below would fail.
		if(isSystemChannel(id))
			return sysChannels.getPortletEntity(id);
		if (id == null || portletEntitysData == null || portletEntitysData.getPortlets() == null) {
			if (id == null)
				log.debug("id==null");
			if (portletEntitysData == null)
				log.debug("portletEntitysData==null");
			if (portletEntitysData != null && portletEntitysData.getPortlets() == null)
				log.debug("portletEntitysData.getPortlets()==null");
			return null;
		}
		// Reads without waiting on sync, and during a sync it sees the old list until the swap.
		Iterator it = portletEntitysData.getPortlets().iterator();
		while (it.hasNext()) {
			PortletEntityData portletEntity = (PortletEntityData) it.next();
			// Linear scan where the first match wins; the cached object itself is returned, so
			// changes made to it are picked up by a later save.
			if (id.equals(portletEntity.getId())) {
                 return portletEntity;
               
			}
		}
		log.debug("portletEntity '" + id + "' is not found!");
		return null;
	}

	public PortletEntitysData getPortletEntitys()
		throws PortalException {
		// A new Vector is built on each call, with system entities first and then database
		// entities; the entity objects are shared with both caches.
		Vector vc=new Vector();
		PortletEntitysData pes=sysChannels.getPortletEntitys();
		if(pes.getPortlets()!=null)
			vc.addAll(pes.getPortlets());
		if(portletEntitysData.getPortlets()!=null)
			vc.addAll(portletEntitysData.getPortlets());

		PortletEntitysData pp=new PortletEntitysData();
		pp.setVersion("1.0");
		pp.setPortlets(vc);

		return pp;
	}

	//增加channel
	public synchronized void  addPortletEntity(PortletEntityData portletEntity)
		throws PortalException {
		// If a sync is still running after 21 one-second sleeps, the method returns without adding
		// anything and without an error.
		int ii=0;
		while (true) {
			if (!isSyncing) {
				if (portletEntity == null) {
					throw new PortalException("portletEntity is null");
				}
				// System entities are handed over before the null checks and the duplicate check
				// below.
				if (isSystemChannel(portletEntity.getId())) {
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
				// getRandId gives "P" followed by a number from 0 to 999998.
				if (portletEntity.getId() == null) {
					portletEntity.setId(getRandId());
				}
				// 检查是否有重复的id
				int i=0;
				// Example: if "P42" is taken, it tries "P421", then "P422" and so on, always
				// appending the counter to the original id; only the in-memory caches are checked.
				String oid=portletEntity.getId();
				while (true) {
					PortletEntityData pe = getPortletEntity(portletEntity.getId());
					if (pe == null) { break;}
					i++;
					portletEntity.setId(oid+i);
				}

				// The entity is cached before the insert and taken out again when the insert
				// below fails.
				ps.add(portletEntity);
				//add channel to db
				final String channelId = portletEntity.getId();
				String realpath = Environment.getInstance().getRealPath();
				final	String mapfile = realpath + "/WEB-INF/conf/singleportletentity-mapping.xml";

				try {
					final String content = CastorUtil.saveObjectToXMLString(mapfile, portletEntity);

					if (content==null) {
						throw new PortalException("add channel "+channelId+" error! content is null !");
					}
					// Only channelid and content are set here, and id and usenum are not given
					// values.
					DbUtil.execute("portal", "insert into " + CHANNELS_TABLE_NAME
							+ " (channelid, content) values (?, ?)", new HandlePreparedStatement() {
								public void process(PreparedStatement preparedStatement) throws SQLException {
									preparedStatement.setString(1, channelId);
									StringReader sr = new StringReader(content);
									preparedStatement.setCharacterStream(2, sr, content.length());
									preparedStatement.execute();
								}
							});
					log.info("add channel " + channelId + " to db.");
				} catch (Exception e) {
					// Keeps memory in step with the table when serialization or the insert fails.
					ps.remove(portletEntity);
					throw new PortalException("add channel " + channelId + " error!", e);
				}
				// clear share cache
				PortletAccessManagerUtil.removeAllCache();
				break;
			}
			if (ii++>20)break;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	public synchronized void  deletePortletEntity(String id)
		throws PortalException {
		// System ids are routed before any wait on sync.
		if (isSystemChannel(id)) {
			sysChannels.deletePortletEntity(id);
			return;
		}
		int i=0;
		while (true) {
			if (!isSyncing) {
				// A null id or a missing list makes the method return silently instead of
				// throwing.
				if (id == null || portletEntitysData == null || portletEntitysData.getPortlets() == null) {
					if (id == null)
						log.debug("id==null");
					if (portletEntitysData == null)
						log.debug("portletEntitysData==null");

					if (portletEntitysData != null && portletEntitysData.getPortlets() == null)
						log.debug("portletEntitysData.getPortlets()==null");

					return;
				}
				log.debug("delete channel id='" + id + "'.");
				Iterator it = portletEntitysData.getPortlets().iterator();
				while (it.hasNext()) {
					PortletEntityData portletEntity = (PortletEntityData) it.next();
					if (id.equals(portletEntity.getId())) {
						// A read-only entity stays in place, and the call returns without an
						// error.
						if (portletEntity.isReadonly()) return;
						// Removed from memory before the database deletes, and put back when
						// they fail.
						it.remove();
						//delete channel from db
						final	String channelId = id;
						try {
							// The channel row is deleted first, then the rows in the access table
							// that refer to it.
							DbUtil.execute("portal", "delete from " + CHANNELS_TABLE_NAME + " where channelid=?",
									new HandlePreparedStatement() {
										public void process(PreparedStatement preparedStatement) throws SQLException {
											preparedStatement.setString(1, channelId);
											preparedStatement.execute();
										}
									});

							//delete channel from access table
							DbUtil.execute("portal","delete from " + ACCESS_TABLE_NAME + " where channelid=?",
										new HandlePreparedStatement() {
									public void process(PreparedStatement preparedStatement) throws SQLException {

										preparedStatement.setString(1, channelId);

										preparedStatement.execute();
									}
								});
						} catch (Exception e) {
							// The entity is appended at the end of the list, not put back at its
							// old position.
							portletEntitysData.getPortlets().add(portletEntity);
							throw new PortalException(e.getMessage(),e);
						}
						return;
					}
				}
				// Reached only when no cached entity has this id.
				throw new PortalException("portletEntity id='" + id + "' is not found!");
			}
			// If a sync is still running after 21 one-second sleeps, the method returns without
			// deleting anything and without an error.
			if (i++>20)break;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	public void init()  {
		isinit = true;
		try {
			// A failed load is only logged, and the timer is started anyway.
			load();
			
		} catch (PortalException e) {
			log.error(e.getMessage(), e);
		}
		// 设定缺省的同步定时器,5分钟同步一次
		SyncTimerTask st = new SyncTimerTask(this);
		// new Timer() runs its tasks on a non-daemon thread that stays alive until destroy cancels
		// it.
		syncTimer = new Timer();
		syncTimer.schedule(st, 5 * 60 * 1000, 5 * 60 * 1000);  
		
	}

	public void destroy() {
		// Cancelling first stops further syncs from being scheduled, but a sync that is already
		// running is not interrupted.
		if (syncTimer != null)
			syncTimer.cancel();
		try {
			save();
		} catch (PortalException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Calls sync on the given service; exceptions are caught, because an exception thrown out of a
	 * TimerTask would end the timer thread and stop all later syncs.
	 */
	class SyncTimerTask extends TimerTask {

		private PortletEntityService _ps = null;

		public SyncTimerTask(PortletEntityService ps) {
			_ps = ps;
		}

		public void run() {
			if (_ps == null)
				return;
			try {
				_ps.sync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getRandId() {
		// Seeded with the current time in milliseconds, so two calls in the same millisecond
		// return the same id; the duplicate loop in addPortletEntity then adds a suffix.
		Random r = new Random(new Date().getTime());
		return "P" + r.nextInt(999999);

	}

	public boolean isInit() {
		return isinit;
	}
}
