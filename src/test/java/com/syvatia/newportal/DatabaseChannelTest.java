/*
 * Loads the schema, inserts two channel rows whose content is portlet XML, and starts the portal
 * with the DB2 channel and preference services. One server and database serve all three tests.
 * Tests reach channels through a browser, through PortletEntityService called in-process, and
 * through SQL on the tables, so assertions can compare what the service holds with what the table
 * holds. action builds the encoded action parameter that lets a plain GET submit preference
 * changes.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.portlet.PortletEntityService;
import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.security.PermissionAction;
import com.syvatia.newportal.security.PortletAccessManager;
import com.syvatia.newportal.services.ServicesManager;
import com.syvatia.newportal.util.PortalException;

/**
 * Channels and preferences on PostgreSQL with DB2PortletEntityServiceImpl and DB2PortletPreferencesServiceImpl:
 * channels from T_PORTAL_CHANNELS (sys* ids still from portlets.xml), preferences in
 * T_portal_portlet_preferences.
 */
public class DatabaseChannelTest {

	/**
	 * Channel XML stored as row content. DatabaseOldTest reuses it, and the sync check below
	 * copies it for dbLater with the id replaced.
	 */
	static final String HELLO = "<portlet id=\"dbHello\" realname=\"/example/HelloPortlet\" cache=\"0\"><title>Hello from the table</title></portlet>";

	/**
	 * The defaults greeting=Hey and size=5 come from here. The validator named here is the one
	 * that later refuses a size that is not a number.
	 */
	static final String PREFS = "<portlet id=\"dbPrefs\" realname=\"/example/PrefsPortlet\" cache=\"0\"><title>Prefs from the table</title>"
			+ "<portlet-preferences><preference><name>greeting</name><value>Hey</value></preference>"
			+ "<preference><name>size</name><value>5</value></preference>"
			+ "<preferences-validator>example.SizeValidator</preferences-validator></portlet-preferences></portlet>";

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.loadSchema();
		// The multi-row VALUES clause inserts both rows in one statement; parameters bind in order
		// id, content, id, content.
		TestDatabase.update("insert into t_portal_channels (channelid, content) values (?, ?), (?, ?)",
				new Object[] { "dbHello", HELLO, "dbPrefs", PREFS });
		PortalTestServer.start(TestDatabase.services(new String[] {
				"com.syvatia.newportal.portlet.PortletEntityService", "com.syvatia.newportal.portlet.DB2PortletEntityServiceImpl",
				"com.syvatia.newportal.cantainer.PortletPreferencesService", "com.syvatia.newportal.cantainer.impl.DB2PortletPreferencesServiceImpl" }),
				TestDatabase.portal(null));
	}

	@AfterClass
	public static void stop() throws Exception {
		PortalTestServer.stop();
		TestDatabase.dropSchema();
	}

	/** An action URL of a portlet, as PortletURLImpl writes it. */
	static String action(String channel) {
		// Base64-encodes "i=<channel>&t=a&s=normal&m=view" using the platform default charset,
		// with standard padding. For example, action("sysPrefs") encodes
		// "i=sysPrefs&t=a&s=normal&m=view".
		return ".pa=" + Base64.getEncoder().encodeToString(("i=" + channel + "&t=a&s=normal&m=view").getBytes());
	}

	@Test
	public void channelsComeFromTheTableAndPortletsXml() throws Exception {
		// dbHello exists only in the table, yet it renders the same HelloPortlet markup as the sys
		// channels.
		Response r = new Browser().get("/alone.portal?.pname=dbHello");
		assertTrue(r.body, r.body.indexOf("<span>Hello from the table</span>") > 0 && r.body.indexOf("<h3>Hello Portlet</h3>") > 0);
		r = new Browser().get("/alone.portal?.pname=dbPrefs");
		assertTrue(r.body, r.body.indexOf("greeting: Hey, size: 5") > 0);
		// The home page still shows a sys channel, so the table adds channels without hiding
		// portlets.xml's.
		r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("<span>Hello again</span>") > 0);
	}

	@Test
	public void channelsAreAddedSavedLoadedSyncedAndDeleted() throws Exception {
		PortletEntityService s = (PortletEntityService) ServicesManager.getInstance().getService(PortletEntityService.class);
		PortletEntityData news = new PortletEntityData();
		news.setId("dbNews");
		news.setRealname("/example/HelloPortlet");
		news.setTitle("News");
		s.addPortletEntity(news);
		PortletEntityData more = new PortletEntityData();
		more.setId("dbNews");
		// A second entity with a taken id is renamed by appending a number: "dbNews" becomes
		// "dbNews1", and both rows reach the table.
		s.addPortletEntity(more);
		assertEquals("dbNews1", more.getId());
		assertEquals("2", TestDatabase.query("select count(*) from T_PORTAL_CHANNELS where channelid in (?, ?)", new Object[] { "dbNews", "dbNews1" }));

		news.setTitle("Saved news");
		// save writes the in-memory entity back, so the title changed on the object shows up in
		// the row's XML.
		s.save("dbNews");
		assertTrue(TestDatabase.query("select content from t_portal_channels where channelid=?", new Object[] { "dbNews" }).indexOf("Saved news") > 0);

		// The row is edited behind the service, and then load re-reads only that id; dbHello's
		// title stays as it was.
		TestDatabase.update("update t_portal_channels set content=replace(content, ?, ?) where channelid=?", new Object[] { "Saved news", "Edited news", "dbNews" });
		s.load("dbNews");
		assertEquals("Edited news", s.getPortletEntity("dbNews").getTitle());
		assertEquals("Hello from the table", s.getPortletEntity("dbHello").getTitle());
		try {
			// load of an unknown id throws PortalException rather than doing nothing.
			s.load("noSuchChannel");
			fail("a channel id that does not exist");
		} catch (PortalException expected) {
		}

		TestDatabase.update("insert into t_portal_channels (channelid, content) values (?, ?)",
				new Object[] { "dbLater", HELLO.replaceAll("dbHello", "dbLater") });
		// A row inserted directly stays invisible to the service until sync picks it up.
		assertNull(s.getPortletEntity("dbLater"));
		s.sync();
		assertNotNull(s.getPortletEntity("dbLater"));

		// Adds an access row for dbNews, so the deletion can be shown to remove access rows as
		// well.
		TestDatabase.update("insert into t_portal_portletaccess values (?, ?, ?, ?)", new Object[] { new Integer(PortletAccessManager.GROUP_TYPE), "employee", "dbNews", new Integer(PermissionAction.VIEW) });
		s.deletePortletEntity("dbNews");
		assertNull(s.getPortletEntity("dbNews"));
		assertEquals("0", TestDatabase.query("select count(*) from t_portal_channels where channelid=?", new Object[] { "dbNews" }));
		assertEquals("0", TestDatabase.query("select count(*) from t_portal_portletaccess where channelid=?", new Object[] { "dbNews" }));
		try {
			s.deletePortletEntity("noSuchChannel");
			fail("a channel id that does not exist");
		} catch (PortalException expected) {
		}
	}

	@Test
	public void storedPreferencesReachTheNextSession() throws Exception {
		Browser b = new Browser();
		// The GET carries an action for sysPrefs, with the new value as an extra parameter; the
		// response already shows the stored value.
		Response r = b.get("/index.portal?" + action("sysPrefs") + "&size=7");
		assertTrue(r.body, r.body.indexOf("greeting: Hello, size: 7") > 0);
		// Sets greeting on the table-backed dbPrefs; its size keeps the default 5.
		b.get("/alone.portal?" + action("dbPrefs") + "&greeting=Yo");
		// the validator refuses a size that is not a number: nothing is stored
		r = b.get("/index.portal?" + action("sysPrefs") + "&size=many");
		assertTrue(r.body, r.body.indexOf("size must be a number: many") > 0);

		// A fresh Browser starts a new session, so values seen here come from the stored
		// preferences and not from session state.
		r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("greeting: Hello, size: 7") > 0);
		r = new Browser().get("/alone.portal?.pname=dbPrefs");
		assertTrue(r.body, r.body.indexOf("greeting: Yo, size: 5") > 0);
		// One row per channel with stored preferences for amadmin, sysPrefs and dbPrefs; the
		// refused size added none.
		assertEquals("2", TestDatabase.query("select count(*) from T_portal_portlet_preferences where loginname=?", new Object[] { "amadmin" }));
	}
}
