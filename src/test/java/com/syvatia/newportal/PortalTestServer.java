package com.syvatia.newportal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the packaged web application (target/portal) once in an embedded Jetty 9.4, as the
 * servlet container does, and sends it HTTP requests.
 */
public class PortalTestServer {

	private static Server server;

	private static String base;

	public static synchronized String start() throws Exception {
		if (server == null) {
			server = new Server(0);
			WebAppContext context = new WebAppContext();
			context.setContextPath("/portal");
			context.setWar(new File("target/portal").getAbsolutePath());
			context.setParentLoaderPriority(true);
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Arrays.asList(new ContainerInitializer[] { new ContainerInitializer(new JettyJasperInitializer(), null) }));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addBean(new ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/portal";
		}
		return base;
	}

	public static synchronized void stop() throws Exception {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * A user agent that keeps the cookies the portal sets (session, .p, .sp) for its next
	 * requests.
	 */
	public static class Browser {
		public Map cookies = new LinkedHashMap();

		public Response get(String path) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
			c.setInstanceFollowRedirects(false);
			if (!cookies.isEmpty()) {
				StringBuffer b = new StringBuffer();
				for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					b.append(b.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
				}
				c.setRequestProperty("Cookie", b.toString());
			}
			Response r = new Response(c);
			List set = (List) c.getHeaderFields().get("Set-Cookie");
			for (int i = 0; set != null && i < set.size(); i++) {
				String v = ((String) set.get(i)).split(";")[0];
				cookies.put(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
			}
			return r;
		}
	}

	public static class Response {
		public int status;
		public String body;
		public HttpURLConnection connection;

		Response(HttpURLConnection c) throws IOException {
			connection = c;
			status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
				}
				in.close();
			}
			body = out.toString("UTF-8");
		}
	}
}
