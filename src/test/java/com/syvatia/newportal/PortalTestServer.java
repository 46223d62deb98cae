package com.syvatia.newportal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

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

	/** GET of a path under the context, with the given cookie header (may be null). */
	public static Response get(String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return new Response(c);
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
