/*
 * Drives the portal through a test browser and checks the rendered screen, page selection,
 * deployment and file-based users. The screen tests read the HTML by text search: currentTab finds
 * the highlighted tab, and index comparisons check the order of columns and portlets. One Browser
 * per test carries cookies between requests, which is how the .p and .sp choices persist. The
 * deployment tests check the unpacked files on disk, and use Deployment.__deploy with a path
 * translator to check where a package's jars land.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.cantainer.Deployment;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.PortalUserManager;
import com.syvatia.newportal.util.PortalException;

/**
 * The screen and deployment: the signed-in amAdmin's pages, columns and portlets, page and
 * sub-page choice by parameter and cookie, users' files, and the example package deployed from
 * portletapps/.
 */
public class ScreenTest {

	/**
	 * Takes the link text of the first current tab, from the '>' that closes the next <a tag up to
	 * the next </a>. For example, <li class="current"><a href="#">Home</a> gives Home, and the
	 * result is null when no tab is current.
	 */
	private static String currentTab(String body) {
		int i = body.indexOf("<li class=\"current\">");
		return i < 0 ? null : body.substring(body.indexOf('>', body.indexOf("<a", i)) + 1, body.indexOf("</a>", i));
	}

	@Test
	public void showsTheUsersPagesColumnsAndPortlets() throws Exception {
		Response r = new Browser().get("/index.portal");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.indexOf(">Home</a>") > 0 && r.body.indexOf(">Examples</a>") > 0);
		assertEquals("Home", currentTab(r.body));
		// two columns of 50%, Hello and Hello again in the first, Preferences in the second
		int first = r.body.indexOf("<td class=\"column\" valign=\"top\" width=\"50%\">");
		// Searching from first + 1 finds the second column cell rather than the first one again.
		int second = r.body.indexOf("<td class=\"column\" valign=\"top\" width=\"50%\">", first + 1);
		assertTrue(r.body, first > 0 && second > first);
		int hello = r.body.indexOf("<span>Hello</span>");
		int helloToo = r.body.indexOf("<span>Hello again</span>");
		int prefs = r.body.indexOf("<span>Preferences</span>");
		assertTrue(r.body, first < hello && hello < helloToo && helloToo < second && second < prefs);
		// the portlets' own markup
		assertTrue(r.body, r.body.indexOf("<h3>Hello Portlet</h3>") > hello);
		assertTrue(r.body, r.body.indexOf("greeting: Hello, size: 3") > prefs);
	}

	@Test
	public void pageAndSubPageComeFromParametersThenCookies() throws Exception {
		Browser browser = new Browser();
		// .p=1 selects the second page, and the response stores it in the .p cookie, which the
		// next request without a parameter falls back on.
		Response r = browser.get("/index.portal?.p=1");
		assertEquals("Examples", currentTab(r.body));
		assertEquals("1", browser.cookies.get(".p"));
		assertTrue(r.body, r.body.indexOf("Two columns</a>") > 0);
		r = browser.get("/index.portal");
		assertEquals("Examples", currentTab(r.body));

		r = browser.get("/index.portal?.sp=1");
		assertTrue(r.body, r.body.indexOf("width=\"30%\"") > 0 && r.body.indexOf("width=\"70%\"") > 0);
		r = browser.get("/index.portal");
		assertTrue("the .sp cookie keeps the sub-page", r.body.indexOf("width=\"70%\"") > 0);

		// a page number beyond the last page shows the first page
		r = browser.get("/index.portal?.p=7");
		assertTrue(r.body, r.body.indexOf("<span>Hello again</span>") > 0 && r.body.indexOf("width=\"50%\"") > 0);
		// a non-numeric page number is ignored: the page chosen before stays
		browser.get("/index.portal?.p=1");
		r = browser.get("/index.portal?.p=abc");
		assertEquals("Examples", currentTab(r.body));
	}

	@Test
	public void anUnknownChannelLeavesTheRestOfThePage() throws Exception {
		// The assertions check that no error text replaces the page and that the HTML runs to its
		// closing tag.
		Response r = new Browser().get("/index.portal?.p=1&.sp=2");
		assertEquals(200, r.status);
		assertFalse(r.body, r.body.indexOf("Unknown portlet") > 0);
		assertTrue(r.body, r.body.indexOf("<h3>Hello Portlet</h3>") > 0);
		assertTrue(r.body, r.body.trim().endsWith("</html>"));
	}

	@Test
	public void examplePackageIsUnpackedAndRunsInItsOwnClassLoader() throws Exception {
		PortalTestServer.start();
		assertTrue(new File("target/portal/portletapps/example/WEB-INF/portlet.xml").isFile());
		assertTrue(new File("target/portal/WEB-INF/log/deploy_result").isFile());
		try {
			// Class.forName uses this test's class loader, which is the portal's, so a successful
			// load would mean the package's classes reached it.
			Class.forName("example.HelloPortlet");
			fail("the portal's class loader must not see the package's classes");
		} catch (ClassNotFoundException expected) {
		}
	}

	@Test
	public void aPackagesJarsGoToTheLibFolder() throws Exception {
		// Each run gets a fresh folder under target, named by System.nanoTime, so files from
		// earlier runs cannot make the assertion pass.
		final File root = new File("target/deploy-" + System.nanoTime());
		new File(root, "WEB-INF/log").mkdirs();
		new File(root, "portletapps").mkdirs();
		File war = new File(root, "portletapps/App.war");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(war));
		out.putNextEntry(new JarEntry("WEB-INF/lib/a.jar"));
		out.write("jar".getBytes());
		out.close();
		// The translator maps each portal-relative path the deployment asks for onto the temporary
		// root, so the WEB-INF/lib/a.jar entry lands under root.
		Deployment.__deploy(new File[] { war }, new Deployment.PathTranslator() {
			public String translate(String path) {
				return root.getAbsolutePath() + "/" + path;
			}
		});
		assertTrue(new File(root, "WEB-INF/lib/a.jar").isFile());
	}

	@Test
	public void fileUsersCarryTheirInfoAndAFailedSaveIsRaised() throws Exception {
		PortalTestServer.start();
		PortalUserManager m = PortalUserManager.getInstance();
		LoginUser guest = m.loadUser("guest");
		assertEquals("Guest", guest.getUserInfo().get("name"));
		assertEquals("guest", guest.getUserInfo().get("user.id"));

		// a config.xml that cannot be written
		File dir = new File("target/portal/WEB-INF/users/unwritable");
		// mkdirs makes config.xml a directory, so the save cannot write a file at that path.
		new File(dir, "config.xml").mkdirs();
		guest.setLoginName("unwritable");
		guest.setHasLoggedIn(true);
		try {
			m.saveUser(guest);
			fail("the config was not saved");
		} catch (PortalException expected) {
		} finally {
			// Cleanup runs whether or not the save threw, removing the config.xml directory first
			// and then its folder.
			new File(dir, "config.xml").delete();
			dir.delete();
		}
	}
}
