package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.security.PortletAccessControllerUtil;
import com.syvatia.newportal.security.PortletAccessManager;
import com.syvatia.newportal.security.PortletAccessManagerUtil;
import com.syvatia.newportal.security.def.DBPortletAccessManagerImpl;
import com.syvatia.newportal.security.def.SupportThridPartyPortletAccessControllerImpl;

/**
 * Portlet access on PostgreSQL: grants in t_portal_portletaccess through DB2PortletAccessManagerImpl and
 * DBPortletAccessManagerImpl; DefaultPortletAccessControllerImpl and
 * SupportThridPartyPortletAccessControllerImpl show or deny portlets by them.
 */
public class DatabaseAccessTest {

	private static final int GROUP = PortletAccessManager.GROUP_TYPE;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.loadSchema();
		PortalTestServer.start(TestDatabase.services(new String[] {
				"com.syvatia.newportal.security.PortletAccessManager", "com.syvatia.newportal.security.def.DB2PortletAccessManagerImpl",
				"com.syvatia.newportal.security.PortletAccessController", "com.syvatia.newportal.security.def.DefaultPortletAccessControllerImpl",
				"com.syvatia.newportal.security.ThirdPartyPortletAccessController", "com.syvatia.newportal.NoThirdPartyAccess" }),
				TestDatabase.portal(null));
	}

	@AfterClass
	public static void stop() throws Exception {
		PortalTestServer.stop();
		TestDatabase.dropSchema();
	}

	private static Set set(String[] values) {
		return new HashSet(Arrays.asList(values));
	}

	private static Set set(Collection values) {
		return new HashSet(values);
	}

	@Test
	public void groupGrantsShowPortletsAndRevokesDenyThem() throws Exception {
		// channel, objects (the groups of DefaultUserManagerServiceImpl); objects, channel
		PortletAccessManagerUtil.addPermission("sysHello", new String[] { "employee", "client" }, 0, GROUP);
		PortletAccessManagerUtil.addPermission(new String[] { "sysPrefs" }, "employee", 0, GROUP);
		assertEquals(set(new String[] { "employee", "client" }), set(PortletAccessManagerUtil.getGroups("sysHello", 0)));
		assertEquals(set(new String[] { "sysHello", "sysPrefs" }), set(PortletAccessManagerUtil.getChannels("employee", 0, GROUP)));

		Response r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("<span>Hello</span>") > 0 && r.body.indexOf("<span>Preferences</span>") > 0);
		assertFalse(r.body, r.body.indexOf("<span>Hello again</span>") > 0);
		r = new Browser().get("/alone.portal?.pname=sysHelloToo");
		assertTrue(r.body, r.body.indexOf("You have no privileges to view this portlet.") > 0);

		// a grant whose insert fails is reported, and none of its rows is kept
		try {
			PortletAccessManagerUtil.addPermission("sysHelloToo", new String[] { "employee", TestDatabase.longerThanAColumn() }, 0, GROUP);
			fail("a group id longer than the column");
		} catch (RuntimeException expected) {
		}
		assertFalse(PortletAccessManagerUtil.getGroups("sysHelloToo", 0).contains("employee"));

		PortletAccessManagerUtil.removePermission("sysPrefs", new String[] { "employee" }, 0, GROUP);
		r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("<span>Hello</span>") > 0 && r.body.indexOf("<span>Preferences</span>") < 0);
		r = new Browser().get("/alone.portal?.pname=sysPrefs");
		assertTrue(r.body, r.body.indexOf("You have no privileges to view this portlet.") > 0);
	}

	@Test
	public void otherManagerThirdPartyControllerAndAdministrator() throws Exception {
		DBPortletAccessManagerImpl m = new DBPortletAccessManagerImpl();
		m.addPermission("sysHelloToo", new String[] { "Bob", "carol" }, 0, PortletAccessManager.USER_TYPE);
		m.addPermission(new String[] { "sysHelloToo", "sysPrefs" }, "examplecorp", 0, GROUP);
		assertEquals(set(new String[] { "Bob", "carol" }), set(m.getUsers("sysHelloToo", 0)));
		assertEquals(set(new String[] { "sysHelloToo", "sysPrefs" }), set(m.getChannels(Arrays.asList(new String[] { "EXAMPLECORP" }), 0, GROUP)));
		m.removePermission("sysHelloToo", new String[] { "BOB" }, 0, PortletAccessManager.USER_TYPE);
		assertEquals(set(new String[] { "carol" }), set(m.getUsers("sysHelloToo", 0)));
		m.removePermission(new String[] { "sysHelloToo" }, "examplecorp", 0, GROUP);
		try {
			m.addPermission(new String[] { "sysHelloToo" }, TestDatabase.longerThanAColumn(), 0, PortletAccessManager.USER_TYPE);
			fail("a user id longer than the column");
		} catch (RuntimeException expected) {
		}

		// a grant of one of amAdmin's groups, else the third-party check (here: nothing)
		PortletAccessManagerUtil.removeAllCache();
		SupportThridPartyPortletAccessControllerImpl c = new SupportThridPartyPortletAccessControllerImpl();
		assertTrue(c.checkPermission("amAdmin", "sysPrefs", 0));
		assertFalse(c.checkPermission("amAdmin", "sysHelloToo", 0));
		m.removePermission(new String[] { "sysPrefs" }, "examplecorp", 0, GROUP);

		// portal.administrator (portaladmin) passes every check
		assertTrue(PortletAccessControllerUtil.checkPermission("portaladmin", "sysHelloToo", 0));
		assertFalse(PortletAccessControllerUtil.checkPermission("amAdmin", "sysHelloToo", 0));
	}
}
