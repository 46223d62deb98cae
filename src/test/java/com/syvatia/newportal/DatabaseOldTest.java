/*
 * Starts the portal on PostgreSQL with the OldDB user manager, channel service and preferences
 * service, seeding the two channel rows from DatabaseChannelTest. Tests go through the browser,
 * through PortalUserManager and PortletEntityService in-process, and through SQL, sharing one
 * server and schema. Many checks match those in DatabaseChannelTest and DatabaseUserConfigTest.
 * This class adds a failed channel insert, the usenum column read by sync, and a check that
 * deleting a user does not treat "_" as a pattern.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.PortalUserManager;
import com.syvatia.newportal.portlet.OldDBPortletEntityServiceImpl;
import com.syvatia.newportal.portlet.PortletEntityService;
import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.services.ServicesManager;
import com.syvatia.newportal.util.PortalException;

/**
 * Users, channels and preferences on PostgreSQL with the OldDB... variants: OldDBPortalUserManager,
 * OldDBPortletEntityServiceImpl and OldDBPortletPreferencesServiceImpl.
 */
public class DatabaseOldTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.loadSchema();
		TestDatabase.update("insert into t_portal_channels (channelid, content) values (?, ?), (?, ?)",
				new Object[] { "dbHello", DatabaseChannelTest.HELLO, "dbPrefs", DatabaseChannelTest.PREFS });
		// The channel and preference services go in as interface and implementation pairs; the
		// user manager is passed to TestDatabase.portal instead.
		PortalTestServer.start(TestDatabase.services(new String[] {
				"com.syvatia.newportal.portlet.PortletEntityService", "com.syvatia.newportal.portlet.OldDBPortletEntityServiceImpl",
				"com.syvatia.newportal.cantainer.PortletPreferencesService", "com.syvatia.newportal.cantainer.impl.OldDBPortletPreferencesServiceImpl" }),
				TestDatabase.portal("com.syvatia.newportal.om.OldDBPortalUserManager"));
	}

	@AfterClass
	public static void stop() throws Exception {
		PortalTestServer.stop();
		TestDatabase.dropSchema();
	}

	@Test
	public void usersPagesAreStoredFoundListedAndDeleted() throws Exception {
		// The first request sets bgid to 5 and must show the single Home page, not the Examples
		// page.
		Response r = new Browser().get("/index.portal?.action=SetUserParameter&name=bgid&value=5");
		assertTrue(r.body, r.body.indexOf(">Home</a>") > 0 && r.body.indexOf(">Examples</a>") < 0);
		// A new session still sees bgid 5, mapped to systembg/5.gif, so the parameter was stored.
		r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("background-image:url(/portal/userbg/systembg/5.gif)") > 0);

		PortalUserManager m = PortalUserManager.getInstance();
		// loadUser on an unknown id creates a row that userExist then finds, and the lookup
		// ignores case, as AMADMIN shows.
		m.loadUser("bob");
		assertTrue(m.userExist("bob") && m.userExist("AMADMIN"));
		assertFalse("a user with no row", m.userExist("nobody"));
		// Ids with no row are left out of the map, and keys come back upper-cased: "amAdmin" is
		// found under "AMADMIN".
		Map users = m.loadUsers(Arrays.asList(new String[] { "amAdmin", "bob", "nobody" }));
		assertEquals(2, users.size());
		assertEquals("5", ((LoginUser) users.get("AMADMIN")).getUserConfig().getParameter("bgid"));
		m.deleteUser("bob");
		assertFalse(m.userExist("bob"));
		// "_" is no wildcard
		m.loadUser("a_b");
		m.loadUser("axb");
		m.deleteUser("a_b");
		assertFalse(m.userExist("a_b"));
		assertTrue(m.userExist("axb"));
	}

	@Test
	public void channelsComeFromTheTableAndAreAddedLoadedAndDeleted() throws Exception {
		Response r = new Browser().get("/alone.portal?.pname=dbHello");
		assertTrue(r.body, r.body.indexOf("<span>Hello from the table</span>") > 0);

		PortletEntityService s = (PortletEntityService) ServicesManager.getInstance().getService(PortletEntityService.class);
		PortletEntityData news = new PortletEntityData();
		news.setId("dbNews");
		news.setRealname("/example/HelloPortlet");
		news.setTitle("News");
		s.addPortletEntity(news);
		// Replaces the title together with its surrounding angle brackets, so only the title text
		// changes.
		TestDatabase.update("update t_portal_channels set content=replace(content, ?, ?) where channelid=?", new Object[] { ">News<", ">Edited news<", "dbNews" });
		s.load("dbNews");
		assertEquals("Edited news", s.getPortletEntity("dbNews").getTitle());
		assertEquals("Hello from the table", s.getPortletEntity("dbHello").getTitle());
		try {
			s.load("noSuchChannel");
			fail("a channel id that does not exist");
		} catch (PortalException expected) {
		}
		// a channel whose insert fails is not served
		PortletEntityData bad = new PortletEntityData();
		// An id too long for the channelid column makes the insert fail.
		bad.setId(TestDatabase.longerThanAColumn());
		bad.setRealname("/example/HelloPortlet");
		try {
			s.addPortletEntity(bad);
			fail("a channel id longer than the column");
		} catch (PortalException expected) {
		}
		// The failed add leaves no entity in memory under that id.
		assertNull(s.getPortletEntity(TestDatabase.longerThanAColumn()));
		s.deletePortletEntity("dbNews");
		assertNull(s.getPortletEntity("dbNews"));
		assertEquals("0", TestDatabase.query("select count(*) from t_portal_channels where channelid=?", new Object[] { "dbNews" }));

		// usenum is a column of its own here, and sync copies it onto the loaded entity: 4 in the
		// row becomes getUsenum() 4.
		TestDatabase.update("update t_portal_channels set usenum=4 where channelid=?", new Object[] { "dbHello" });
		((OldDBPortletEntityServiceImpl) s).sync();
		assertEquals(4, s.getPortletEntity("dbHello").getUsenum());
	}

	@Test
	public void storedPreferencesReachTheNextSession() throws Exception {
		Browser b = new Browser();
		// Stores size 7 for sysPrefs and greeting Yo for dbPrefs; the third request then tries a
		// size the validator refuses.
		b.get("/index.portal?" + DatabaseChannelTest.action("sysPrefs") + "&size=7");
		b.get("/alone.portal?" + DatabaseChannelTest.action("dbPrefs") + "&greeting=Yo");
		Response r = b.get("/index.portal?" + DatabaseChannelTest.action("sysPrefs") + "&size=many");
		assertTrue(r.body, r.body.indexOf("size must be a number: many") > 0);

		// New sessions show the stored values, and the refused size left the earlier 7 in place.
		r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("greeting: Hello, size: 7") > 0);
		r = new Browser().get("/alone.portal?.pname=dbPrefs");
		assertTrue(r.body, r.body.indexOf("greeting: Yo, size: 5") > 0);
	}
}
