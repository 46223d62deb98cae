/*
 * Checks single sign-on lookups. The SSO security service is configured through
 * services.properties. Users are found by cookie through the ShowSSOUser test action, and by name
 * through the service itself. The server is started once for the class and both tests share it,
 * while sso() fetches the registered service from ServicesManager on each call.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.om.Role;
import com.syvatia.newportal.security.ids.SSOSecurityService;
import com.syvatia.newportal.services.ServicesManager;

/**
 * SSOSecurityServiceImpl registered in services.properties, signed in with sso.properties
 * to the directory the SDK stand-in reads from WEB-INF/classes; users found from their
 * iPlanetDirectoryPro cookies (through the test action ShowSSOUser) and by name.
 */
public class SSOTest {

	@BeforeClass
	public static void start() throws Exception {
		Properties services = new Properties();
		services.setProperty("com.syvatia.newportal.security.ids.SSOSecurityService", "com.syvatia.newportal.security.ids.SSOSecurityServiceImpl");
		PortalTestServer.start(services, null);
	}

	/**
	 * Returns the ShowSSOUser response body, which is either the user name, a space and the
	 * comma-joined role ids, or "no user". With a null cookie, no iPlanetDirectoryPro cookie is
	 * sent at all.
	 */
	private static String userOf(String cookie) throws Exception {
		Browser b = new Browser();
		if (cookie != null) {
			b.cookies.put("iPlanetDirectoryPro", cookie);
		}
		return b.get("/index.portal?.action=ShowSSOUser").body;
	}

	private static SSOSecurityService sso() {
		return (SSOSecurityService) ServicesManager.getInstance().getService(SSOSecurityService.class);
	}

	@Test
	public void usersResolveFromTheirCookiesWithTheirRoles() throws Exception {
		assertEquals("jdoe client,user", userOf("AQIC5wM2LY4SfczJDOE000003%40AAJTSQACMDE%3D%23"));
		assertEquals("portaladmin admin,employee,examplecorp,user", userOf("AQIC5wM2LY4SfczPORTALADM02%40AAJTSQACMDE%3D%23"));
		assertEquals("no user", userOf("AQIC5wM2LY4SfczUNKNOWN%40AAJTSQACMDE%3D%23"));

		assertEquals("Doe", sso().getUser("jdoe").getLastname());
		assertEquals(Arrays.asList(new String[] { "+1 555 0100" }), Arrays.asList(sso().getUserAttribute("jdoe", "telephonenumber")));
		// getRoles() with no argument lists every role, and roleIds turns them into the bracketed,
		// comma-space form of List.toString.
		assertEquals("[admin, client, employee, examplecorp, guest, user]", roleIds(sso().getRoles()));
	}

	@Test
	public void badCookiesAndUnknownNamesGiveNoUser() throws Exception {
		assertEquals("a malformed escape", "no user", userOf("%zz"));
		assertEquals("no user", userOf(null));
		assertNull(sso().getUser("nobody"));
		assertTrue(sso().getRoles("nobody").isEmpty());
		// An unknown name yields an empty array rather than null.
		assertEquals(0, sso().getUserAttribute("nobody", "cn").length);
	}

	/**
	 * Keeps the roles' order, so the expected string also tests the order in which getRoles
	 * returns them.
	 */
	private static String roleIds(List roles) {
		String[] ids = new String[roles.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Role) roles.get(i)).getRoleId();
		}
		return Arrays.asList(ids).toString();
	}
}
