/*
 * Fetches checkself.jsp against a fresh PostgreSQL schema and searches or counts cells in its HTML
 * report. The server and schema are shared by all tests in the class. So each test that breaks a
 * table, a column or DBdata.xml restores it in a finally block before the next test runs.
 * portal.idsurl is set before the start, so the IDS check has a value to report.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;

/**
 * The self-check on PostgreSQL: checkself.jsp runs the self-checks on the shipped schema and
 * WEB-INF/checkself/DBdata.xml, and reports a missing column, table or initial row and an unknown
 * user.
 */
public class DatabaseCheckselfTest {

	@BeforeClass
	public static void start() throws Exception {
		TestDatabase.loadSchema();
		Properties portal = TestDatabase.portal(null);
		// The report echoes this value among the IDS settings, which everyCheckPasses looks for.
		portal.setProperty("portal.idsurl", "/portal/index.portal");
		PortalTestServer.start(TestDatabase.services(new String[0]), portal);
	}

	@AfterClass
	public static void stop() throws Exception {
		PortalTestServer.stop();
		TestDatabase.dropSchema();
	}

	/**
	 * Counts occurrences, overlapping ones included, because the search resumes one character
	 * after each match: "aa" in "aaa" counts 2.
	 */
	private static int count(String body, String s) {
		int n = 0;
		for (int i = body.indexOf(s); i >= 0; i = body.indexOf(s, i + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void everyCheckPasses() throws Exception {
		// The userid parameter adds the user-config check, which makes nine passed rows in all.
		Response r = new Browser().get("/checkself.jsp?userid=amadmin");
		assertEquals(200, r.status);
		// environment, files, data source, connection, tables, default skin, skins, IDS, user
		assertEquals(r.body, 9, count(r.body, "<td class=\"passed\">"));
		// Neither word may appear anywhere in the page, not only in result cells.
		assertTrue(r.body, r.body.indexOf("failed") < 0 && r.body.indexOf("not run") < 0);
		assertTrue(r.body, r.body.indexOf("default: true") > 0);
		assertTrue(r.body, r.body.indexOf("portal.idsurl=/portal/index.portal<br>portal.okurl=<br>") > 0);
		assertTrue(r.body, r.body.indexOf("&lt;page name=&quot;Examples&quot;") > 0);
	}

	@Test
	public void missingColumnAndTableAreReported() throws Exception {
		// Renaming the column rather than dropping it keeps its data, so the finally block can put
		// the schema back for the other tests.
		TestDatabase.update("alter table t_portal_background rename column filedate to filedate_old", new Object[0]);
		try {
			Response r = new Browser().get("/checkself.jsp");
			assertTrue(r.body, r.body.indexOf("<td>Tables, columns and initial rows (DBdata.xml)</td><td class=\"failed\">"
					+ "failed</td><td class=\"message\">检验数据表(t_portal_background)中的字段(filedate)时出错") > 0);
		} finally {
			TestDatabase.update("alter table t_portal_background rename column filedate_old to filedate", new Object[0]);
		}
		TestDatabase.update("alter table t_portal_portletaccess rename to t_portal_portletaccess_old", new Object[0]);
		try {
			Response r = new Browser().get("/checkself.jsp");
			assertTrue(r.body, r.body.indexOf("<td class=\"message\">数据库中不存在数据表：t_portal_portletaccess，") > 0);
		} finally {
			TestDatabase.update("alter table t_portal_portletaccess_old rename to t_portal_portletaccess", new Object[0]);
		}
	}

	@Test
	public void initialRowIsLookedFor() throws Exception {
		// DBdata.xml is read from the deployed web application directory, and its shipped bytes
		// are kept to be written back afterwards.
		File data = new File(Environment.getInstance().getRealPath(), "WEB-INF/checkself/DBdata.xml");
		byte[] shipped = Files.readAllBytes(data.toPath());
		// Replaces the list with one expected initial row in t_portal_userconfig, which the fresh
		// schema lacks until the insert below.
		Files.write(data.toPath(), ("<table-list><table name=\"t_portal_userconfig\"><init-data name=\"template\">"
				+ "<field-data name=\"loginname\">USER_portaluser</field-data></init-data></table></table-list>").getBytes("UTF-8"));
		try {
			Response r = new Browser().get("/checkself.jsp");
			assertTrue(r.body, r.body.indexOf("<td class=\"message\">初始化数据查询(template)的结果为空") > 0);
			TestDatabase.update("insert into t_portal_userconfig (loginname) values (?)", new Object[] { "USER_portaluser" });
			r = new Browser().get("/checkself.jsp");
			assertTrue(r.body, r.body.indexOf("<td>Tables, columns and initial rows (DBdata.xml)</td><td class=\"passed\">") > 0);
		} finally {
			Files.write(data.toPath(), shipped);
			// Empties the whole table, not only the row inserted above.
			TestDatabase.update("delete from t_portal_userconfig", new Object[0]);
		}
	}

	@Test
	public void unknownUserIsReported() throws Exception {
		// A user id with no row fails the user check.
		Response r = new Browser().get("/checkself.jsp?userid=nobody");
		assertTrue(r.body, r.body.indexOf("<td>User config of nobody</td><td class=\"failed\">failed</td>"
				+ "<td class=\"message\">查找不到用户nobody ，可能是没有配置该用户，或该用户已经删除！") > 0);
	}
}
