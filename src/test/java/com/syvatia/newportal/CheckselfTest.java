package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;

/**
 * With the shipped, database-free settings: checkself.jsp reports the database as not
 * configured and does not run the database checks that need it.
 */
public class CheckselfTest {

	@Test
	public void databaseNotConfiguredIsReported() throws Exception {
		Response r = new Browser().get("/checkself.jsp");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.indexOf("<td>Database data source (portal.properties)</td><td class=\"failed\">failed</td>"
				+ "<td class=\"message\">数据库配置出错，请核对数据库配置文件（portal.properties）！") > 0);
		assertTrue(r.body, r.body.indexOf("<td>Database connection</td><td class=\"not-run\">") > 0);
		assertTrue(r.body, r.body.indexOf("<td>Tables, columns and initial rows (DBdata.xml)</td><td class=\"not-run\">") > 0);
		assertTrue(r.body, r.body.indexOf("<td>Skins and their four templates</td><td class=\"passed\">") > 0);
	}
}
