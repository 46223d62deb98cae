/*
 * Seeds t_portal_userconfig with page configs for two GROUP_ logins and then starts the portal
 * with DB2PortalUserManager as its user manager. One browser session then checks that the admin
 * group's two pages are listed after the user's own Home page under page numbers -1 and -2. It
 * also checks that the staff group's page is not listed, and that requesting -2 selects and
 * renders the second group page.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;

/**
 * Group pages: DefaultLoginCheck gives amAdmin the pages of the GROUP_ users of the groups
 * the user manager knows, here rows of t_portal_userconfig read by DB2PortalUserManager.
 */
public class GroupPagesTest {

	/**
	 * Wraps the page fragments in a complete user-config document with the default skin.
	 */
	private static String config(String pages) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><user-config version=\"1.0\"><skin theme=\"default\" color=\"default\"/>"
				+ pages + "</user-config>";
	}

	/**
	 * One page holding one portlet of the given channel at position 0,0. The portlet title is the
	 * page name plus " portlet", which the render check on page -2 looks for.
	 */
	private static String page(String name, String channel) {
		return "<page name=\"" + name + "\" description=\"\"><width z=\"0\">100%</width><portlet name=\"" + channel
				+ "\" title=\"" + name + " portlet\" mode=\"view\" state=\"normal\"><position x=\"0\" y=\"0\"/></portlet></page>";
	}

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.loadSchema();
		String insert = "insert into t_portal_userconfig (loginname, content) values (?, ?)";
		TestDatabase.update(insert, new Object[] { "GROUP_admin", config(page("Admin desk", "sysHello") + page("Admin news", "sysPrefs")) });
		// staff is no group of the user manager
		TestDatabase.update(insert, new Object[] { "GROUP_staff", config(page("Staff room", "sysHello")) });
		// The group rows are inserted before this call, so they are already in the table when the
		// portal starts.
		PortalTestServer.start(TestDatabase.services(new String[0]),
				TestDatabase.portal("com.syvatia.newportal.om.DB2PortalUserManager"));
	}

	@Test
	public void groupPagesAreShownBesideTheUsersOwnAndChosenByNegativeNumbers() throws Exception {
		Browser b = new Browser();
		String body = b.get("/index.portal?.p=0").body;
		assertTrue(body, body.indexOf(">Home</a>") > 0);
		assertTrue(body, body.indexOf("<li class=\"other\"><a href=\"/portal/index.portal?.p=-1\">Admin desk</a>") > 0);
		assertTrue(body, body.indexOf("<li class=\"other\"><a href=\"/portal/index.portal?.p=-2\">Admin news</a>") > 0);
		assertTrue(body, body.indexOf("Staff room") < 0);

		body = b.get("/index.portal?.p=-2").body;
		assertTrue(body, body.indexOf("<li class=\"other current\"><a href=\"/portal/index.portal?.p=-2\">Admin news</a>") > 0);
		assertTrue(body, body.indexOf("<span>Admin news portlet</span>") > 0 && body.indexOf("<span>Hello</span>") < 0);
	}
}
