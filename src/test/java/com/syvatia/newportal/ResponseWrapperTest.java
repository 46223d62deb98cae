/*
 * Splices a servlet into a copy of the web app's web.xml and starts the portal on that copy. The
 * servlet sends /gzip.portal through doCompressionPost and other paths through doWrapperPost. The
 * test then checks over HTTP that the buffered page's Content-Length equals its UTF-8 body. It
 * also checks that the gzip page arrives compressed and unzips to a normal page.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;

/**
 * A portal servlet that buffers its page (doWrapperPost) or gzips it (doCompressionPost).
 */
public class ResponseWrapperTest {

	/** Mapped to /wrapper.portal and /gzip.portal in the copy's web.xml. */
	public static class WrappingServlet extends Servlet {
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			// The servlet path is the url-pattern that matched, so each of the two mappings picks
			// its own way of sending the page.
			if ("/gzip.portal".equals(request.getServletPath())) {
				doCompressionPost(request, response);
			} else {
				// smaller than the page, so only a buffered page can go out with a length
				response.setBufferSize(1024);
				doWrapperPost(request, response);
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Starts from the packaged web.xml; the edited text replaces it only in the web app copy
		// that start() makes.
		String xml = new String(Files.readAllBytes(new File("target/portal/WEB-INF/web.xml").toPath()), "UTF-8");
		String servlet = "<servlet><servlet-name>wrapping</servlet-name><servlet-class>" + WrappingServlet.class.getName()
				+ "</servlet-class></servlet>";
		String mappings = "<servlet-mapping><servlet-name>wrapping</servlet-name><url-pattern>/wrapper.portal</url-pattern></servlet-mapping>"
				+ "<servlet-mapping><servlet-name>wrapping</servlet-name><url-pattern>/gzip.portal</url-pattern></servlet-mapping>";
		// The servlet and its mappings go in just before the first existing servlet-mapping,
		// keeping declarations ahead of mappings. The packaged file must have one, since -1 would
		// make substring throw.
		int at = xml.indexOf("<servlet-mapping>");
		xml = xml.substring(0, at) + servlet + mappings + xml.substring(at);
		// Must come before start(), because the queued files are written only when the server is
		// first created.
		PortalTestServer.write("WEB-INF/web.xml", xml);
		PortalTestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		PortalTestServer.stop();
	}

	@Test
	public void bufferedPageIsSentWithItsLengthAndGzipPageUnzips() throws Exception {
		Response r = new Browser().get("/wrapper.portal");
		assertTrue(r.body, r.body.indexOf("<h3>Hello Portlet</h3>") > 0 && r.body.endsWith("</html>\n"));
		assertEquals(r.body.getBytes("UTF-8").length, r.connection.getContentLength());

		// A raw connection rather than Browser, so the request can ask for gzip and the body can
		// be read through GZIPInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(PortalTestServer.start() + "/gzip.portal").openConnection();
		c.setRequestProperty("Accept-Encoding", "gzip");
		assertEquals("gzip", c.getContentEncoding());
		String page = Response.read(new GZIPInputStream(c.getInputStream()));
		assertTrue(page, page.indexOf("<h3>Hello Portlet</h3>") > 0 && page.indexOf("Error in PortalServer") < 0);
	}
}
