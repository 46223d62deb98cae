/*
 * Starts the portal once for the class on a fresh PostgreSQL schema, with
 * DB2PortletAccessManagerImpl, DefaultPortletAccessControllerImpl and NoThirdPartyAccess as
 * services, and drops the schema afterwards. The first test grants and revokes through
 * PortletAccessManagerUtil and checks what a browser sees on index.portal and alone.portal. The
 * second works on the same table through a DBPortletAccessManagerImpl built directly, then checks
 * the third-party controller and the administrator rule. Both tests share one database, so grants
 * left by one are visible to the other whatever order they run in.
 */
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
import com.syvatia.newportal.security.PermissionAction;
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

	/**
	 * Principal type passed with every group grant below; user grants pass USER_TYPE instead.
	 */
	private static final int GROUP = PortletAccessManager.GROUP_TYPE;

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.loadSchema();
		// The array holds pairs of service interface name and implementation class name.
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

	/**
	 * Sets make the comparisons ignore the order and duplicates of what the managers return.
	 */
	private static Set set(String[] values) {
		return new HashSet(Arrays.asList(values));
	}

	private static Set set(Collection values) {
		return new HashSet(values);
	}

	@Test
	public void groupGrantsShowPortletsAndRevokesDenyThem() throws Exception {
		// channel, objects (the groups of DefaultUserManagerServiceImpl); objects, channel
		PortletAccessManagerUtil.addPermission("sysHello", new String[] { "employee", "client" }, PermissionAction.VIEW, GROUP);
		// This overload takes several channels and one principal. Together with the grant above,
		// employee now holds sysHello and sysPrefs, which the next-but-one line checks from the
		// principal's side.
		PortletAccessManagerUtil.addPermission(new String[] { "sysPrefs" }, "employee", PermissionAction.VIEW, GROUP);
		assertEquals(set(new String[] { "employee", "client" }), set(PortletAccessManagerUtil.getGroups("sysHello", PermissionAction.VIEW)));
		assertEquals(set(new String[] { "sysHello", "sysPrefs" }), set(PortletAccessManagerUtil.getChannels("employee", PermissionAction.VIEW, GROUP)));

		// Hello and Preferences have grants and appear on the screen; Hello again (sysHelloToo)
		// has none and must not.
		Response r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("<span>Hello</span>") > 0 && r.body.indexOf("<span>Preferences</span>") > 0);
		assertFalse(r.body, r.body.indexOf("<span>Hello again</span>") > 0);
		// Asking for the ungranted channel directly by .pname gives the denial text instead of the
		// portlet.
		r = new Browser().get("/alone.portal?.pname=sysHelloToo");
		assertTrue(r.body, r.body.indexOf("You have no privileges to view this portlet.") > 0);

		// a grant whose insert fails is reported, and none of its rows is kept
		try {
			// "employee" comes before the over-long value. So if rows were kept one by one,
			// employee's row for sysHelloToo would remain, and the assertion after the catch
			// checks that it does not.
			PortletAccessManagerUtil.addPermission("sysHelloToo", new String[] { "employee", TestDatabase.longerThanAColumn() }, PermissionAction.VIEW, GROUP);
			fail("a group id longer than the column");
		} catch (RuntimeException expected) {
		}
		assertFalse(PortletAccessManagerUtil.getGroups("sysHelloToo", PermissionAction.VIEW).contains("employee"));

		// Revoking sysPrefs from employee leaves sysHello granted, so Preferences goes from the
		// screen while Hello stays.
		PortletAccessManagerUtil.removePermission("sysPrefs", new String[] { "employee" }, PermissionAction.VIEW, GROUP);
		r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("<span>Hello</span>") > 0 && r.body.indexOf("<span>Preferences</span>") < 0);
		r = new Browser().get("/alone.portal?.pname=sysPrefs");
		assertTrue(r.body, r.body.indexOf("You have no privileges to view this portlet.") > 0);
	}

	@Test
	public void otherManagerThirdPartyControllerAndAdministrator() throws Exception {
		// A second manager implementation, built directly, writing the same table the configured
		// one reads.
		DBPortletAccessManagerImpl m = new DBPortletAccessManagerImpl();
		m.addPermission("sysHelloToo", new String[] { "Bob", "carol" }, PermissionAction.VIEW, PortletAccessManager.USER_TYPE);
		m.addPermission(new String[] { "sysHelloToo", "sysPrefs" }, "examplecorp", PermissionAction.VIEW, GROUP);
		assertEquals(set(new String[] { "Bob", "carol" }), set(m.getUsers("sysHelloToo", PermissionAction.VIEW)));
		// Grants stored as "examplecorp" are found by "EXAMPLECORP", and below "Bob" is removed by
		// "BOB". So lookups and removals ignore letter case, while getUsers returns ids as they
		// were given.
		assertEquals(set(new String[] { "sysHelloToo", "sysPrefs" }), set(m.getChannels(Arrays.asList(new String[] { "EXAMPLECORP" }), PermissionAction.VIEW, GROUP)));
		m.removePermission("sysHelloToo", new String[] { "BOB" }, PermissionAction.VIEW, PortletAccessManager.USER_TYPE);
		assertEquals(set(new String[] { "carol" }), set(m.getUsers("sysHelloToo", PermissionAction.VIEW)));
		m.removePermission(new String[] { "sysHelloToo" }, "examplecorp", PermissionAction.VIEW, GROUP);
		try {
			// As with group ids, a user id too long for its column makes addPermission throw a
			// RuntimeException.
			m.addPermission(new String[] { "sysHelloToo" }, TestDatabase.longerThanAColumn(), PermissionAction.VIEW, PortletAccessManager.USER_TYPE);
			fail("a user id longer than the column");
		} catch (RuntimeException expected) {
		}

		// a grant of one of amAdmin's groups, else the third-party check (here: nothing)
		PortletAccessManagerUtil.removeAllCache();
		SupportThridPartyPortletAccessControllerImpl c = new SupportThridPartyPortletAccessControllerImpl();
		// At this point examplecorp still holds sysPrefs but no longer sysHelloToo. The first
		// check passes through that group grant; the second falls to NoThirdPartyAccess and is
		// refused.
		assertTrue(c.checkPermission("amAdmin", "sysPrefs", PermissionAction.VIEW));
		assertFalse(c.checkPermission("amAdmin", "sysHelloToo", PermissionAction.VIEW));
		// Removes the last examplecorp grant this test made.
		m.removePermission(new String[] { "sysPrefs" }, "examplecorp", PermissionAction.VIEW, GROUP);

		// portal.administrator (portaladmin) passes every check
		assertTrue(PortletAccessControllerUtil.checkPermission("portaladmin", "sysHelloToo", PermissionAction.VIEW));
		// The same channel, checked for amAdmin through the configured controller, is still
		// denied.
		assertFalse(PortletAccessControllerUtil.checkPermission("amAdmin", "sysHelloToo", PermissionAction.VIEW));
	}
}
