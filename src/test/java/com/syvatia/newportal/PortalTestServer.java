package com.syvatia.newportal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.nio.file.Files;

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

	/** Files (path in the web app = content) written into the copy before it starts. */
	private static Map files = new LinkedHashMap();

	public static void write(String path, String content) {
		files.put(path, content);
	}

	public static synchronized String start() throws Exception {
		return start(null, null);
	}

	/**
	 * Starts the web application with these services.properties and portal.properties entries
	 * put over the shipped ones (null for none), on a copy of target/portal. Each test class runs
	 * in a JVM of its own (surefire reuseForks=false), so one configuration a test class.
	 */
	public static synchronized String start(Properties services, Properties portal) throws Exception {
		if (server == null) {
			File war = new File("target/portal");
			if (services != null || portal != null || !files.isEmpty()) {
				File copy = new File("target/webapps/" + System.nanoTime());
				copy(war, copy);
				war = copy;
				for (Iterator it = files.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					Files.write(new File(war, (String) e.getKey()).toPath(), ((String) e.getValue()).getBytes("UTF-8"));
				}
				override(new File(war, Constants.SERVICES_CONFIG), services);
				override(new File(war, Constants.PORTAL_CONFIG), portal);
			}
			server = new Server(0);
			WebAppContext context = new WebAppContext();
			context.setContextPath("/portal");
			context.setWar(war.getAbsolutePath());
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

	private static void override(File file, Properties entries) throws IOException {
		if (entries == null) {
			return;
		}
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(file);
		p.load(in);
		in.close();
		p.putAll(entries);
		FileOutputStream out = new FileOutputStream(file);
		p.store(out, null);
		out.close();
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new File(from, names[i]), new File(to, names[i]));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	/**
	 * A servlet API object (request, response, session) whose methods answer from the map: by
	 * "name:first argument", then by method name; anything else gives null, false or 0.
	 */
	public static Object proxy(Class type, final Map answers) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String key = method.getName() + (args != null && args.length > 0 ? ":" + args[0] : "");
				Object answer = answers.containsKey(key) ? answers.get(key) : answers.get(method.getName());
				if (answer != null || !method.getReturnType().isPrimitive()) {
					return answer;
				}
				return method.getReturnType() == boolean.class ? Boolean.FALSE : new Integer(0);
			}
		});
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
				String cookie = ((String) set.get(i)).split(";")[0];
				cookies.put(cookie.substring(0, cookie.indexOf('=')), cookie.substring(cookie.indexOf('=') + 1));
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
			body = in == null ? "" : read(in);
		}

		/** The whole stream as UTF-8 text; the stream is closed. */
		public static String read(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		}
	}
}
