/*
 * Starts the portal on PostgreSQL with DB2PortalUserManager and the default services. Tests go
 * through the browser, through PortalUserManager in-process, and through SQL on
 * t_portal_userconfig and t_portal_background, sharing one server and schema. The background test
 * writes small temporary files under target and stores them with setBackground. It then fetches
 * the copy served under /userbg.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.db.DatabaseProcessException;
import com.syvatia.newportal.db.DbUtil;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.PortalUserManager;
import com.syvatia.newportal.om.conf.PageData;

/**
 * On PostgreSQL with DB2PortalUserManager: users' pages in t_portal_userconfig
 * (new users copy USER_portaluser, seeded from users/blank/config.xml) and their own backgrounds
 * in t_portal_background.
 */
public class DatabaseUserConfigTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.loadSchema();
		PortalTestServer.start(TestDatabase.services(new String[0]),
				TestDatabase.portal("com.syvatia.newportal.om.DB2PortalUserManager"));
	}

	@AfterClass
	public static void stop() throws Exception {
		PortalTestServer.stop();
		TestDatabase.dropSchema();
	}

	@Test
	public void pagesComeFromTheTableAndSavedChangesReachTheNextSession() throws Exception {
		// This first request stores bgid 7 for amAdmin; the template row USER_portaluser exists
		// afterwards, as checked below.
		Response r = new Browser().get("/index.portal?.action=SetUserParameter&name=bgid&value=7");
		// amAdmin has no row yet: the blank template's one page, not the file users/amadmin
		assertTrue(r.body, r.body.indexOf(">Home</a>") > 0 && r.body.indexOf(">Examples</a>") < 0);
		assertTrue(r.body, r.body.indexOf("<span>Preferences</span>") > 0);
		assertNotNull(TestDatabase.query("select content from t_portal_userconfig where loginname=?", new Object[] { "USER_portaluser" }));

		// A new session shows systembg/7.gif, and the row stored under "amAdmin" holds 7 in its
		// XML.
		r = new Browser().get("/index.portal");
		assertTrue(r.body, r.body.indexOf("background-image:url(/portal/userbg/systembg/7.gif)") > 0);
		String row = TestDatabase.query("select content from t_portal_userconfig where loginname=?", new Object[] { "amAdmin" });
		assertTrue(row, row.indexOf(">7</parameter>") > 0);
	}

	@Test
	public void usersAreAddedFoundListedAndDeleted() throws Exception {
		PortalUserManager m = PortalUserManager.getInstance();
		// A new user's first page is Home, taken from the blank template.
		LoginUser alice = m.loadUser("alice");
		assertEquals("Home", ((PageData) alice.getUserConfig().getPages().get(0)).getName());
		m.loadUser("bob");
		assertTrue(m.userExist("alice") && m.userExist("bob"));
		assertFalse("a user with no row", m.userExist("nobody"));
		// groups get the blank configuration without a row
		assertNotNull(m.loadUser("GROUP_staff").getUserConfig());
		assertFalse(m.userExist("GROUP_staff"));

		alice.getUserConfig().setParameter("bgid", "3");
		alice.setHasLoggedIn(true);
		m.saveUser(alice);
		// Keys come back upper-cased ("ALICE", "BOB") and ids with no row are left out; bob never
		// saved bgid, so his value is null.
		Map users = m.loadUsers(Arrays.asList(new String[] { "alice", "bob", "nobody" }));
		assertEquals(2, users.size());
		assertEquals("3", ((LoginUser) users.get("ALICE")).getUserConfig().getParameter("bgid"));
		assertNull(((LoginUser) users.get("BOB")).getUserConfig().getParameter("bgid"));
		// a save under another letter case updates the same row
		LoginUser bob = m.loadUser("BOB");
		bob.getUserConfig().setParameter("bgid", "4");
		bob.setHasLoggedIn(true);
		m.saveUser(bob);
		// A lower-case load after an upper-case save reads 4, so both reach the same row.
		assertEquals("4", m.loadUser("bob").getUserConfig().getParameter("bgid"));

		m.deleteUser("alice");
		assertFalse(m.userExist("alice"));
		assertTrue(m.userExist("bob"));

		// a database name with no data source is an error, not an empty result
		try {
			// An unknown database name throws DatabaseProcessException rather than giving no rows.
			DbUtil.execute("nosuch", "select loginname from t_portal_userconfig", null);
			fail("no data source nosuch");
		} catch (DatabaseProcessException expected) {
		}
	}

	@Test
	public void ownBackgroundComesFromTheTableAndSystemIsTheSkinImage() throws Exception {
		PortalUserManager m = PortalUserManager.getInstance();
		// Stores the bytes of a temporary file as the image for amadmin and, separately, for bob.
		m.setBackground("amadmin", "gif", 1000L, write("first image").getPath());
		m.setBackground("bob", "gif", 1000L, write("bob's image").getPath());
		Browser b = new Browser();
		Response r = b.get("/index.portal?.action=SetUserParameter&name=bgid&value=ownbg");
		// ownbg makes the page point at /userbg/<user>.<type>, here amadmin.gif.
		assertTrue(r.body, r.body.indexOf("background-image:url(/portal/userbg/amadmin.gif)") > 0);
		// copying the image from the table leaves the screen's own type and headers
		assertTrue(r.connection.getContentType(), r.connection.getContentType().startsWith("text/html"));
		assertEquals("no-cache", r.connection.getHeaderField("Pragma"));
		// The served copy holds amadmin's bytes, not bob's.
		assertEquals("first image", b.get("/userbg/amadmin.gif").body);

		// a new image replaces the stored one and the copy served
		m.setBackground("amadmin", "gif", 2000L, write("second image").getPath());
		// The new image is served only after this page request; the .p parameter also sets the
		// cookie checked next.
		b.get("/index.portal?.p=1");
		assertEquals("the page's cookie stays", "1", b.cookies.get(".p"));
		assertEquals("second image", b.get("/userbg/amadmin.gif").body);
		// bob's row is untouched; convert_from reads the stored bytes as UTF-8 text to compare
		// them with what was written.
		assertEquals("bob's image", TestDatabase.query("select convert_from(background, 'UTF8') from t_portal_background where userid=?", new Object[] { "bob" }));
		// a user with no row has no own background
		assertNull(m.showBackground("nobody", "target/", "/portal/userbg/", null));

		r = b.get("/index.portal?.action=SetUserParameter&name=bgid&value=system");
		// system switches to the skin's own bg.gif instead of a stored image.
		assertTrue(r.body, r.body.indexOf("background-image:url(/portal/skins/default/colors/default/images/bg.gif)") > 0);
	}

	private static File write(String content) throws Exception {
		// Creates a file with a unique name such as background123.gif in target; if that directory
		// does not exist, createTempFile throws IOException.
		File f = File.createTempFile("background", ".gif", new File("target"));
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}
}
