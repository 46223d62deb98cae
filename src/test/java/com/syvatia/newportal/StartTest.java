/*
 * Starts the portal and checks each service listed in its services.properties. Each must have been
 * created by ServicesManager as the configured class, and each LifecycleService must also be
 * initialised. Keys of the file are interface names and values are implementation class names.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;

import org.junit.Test;

import com.syvatia.newportal.services.LifecycleService;
import com.syvatia.newportal.services.ServicesManager;

/**
 * Jetty loads the war, Servlet.init runs Environment.init and ServicesManager.init.
 */
public class StartTest {

	@Test
	public void everyConfiguredServiceIsCreatedAndInitialised() throws Exception {
		PortalTestServer.start();
		assertNotNull(Environment.getInstance().getParameter("portal.portalusermanager"));
		Properties services = new Properties();
		FileInputStream in = new FileInputStream("target/portal" + Constants.SERVICES_CONFIG);
		services.load(in);
		in.close();
		// Requiring at least ten entries makes an empty or truncated file fail, instead of passing
		// the loop with nothing checked.
		assertTrue(services.size() >= 10);
		for (Iterator it = services.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			Object service = ServicesManager.getInstance().getService(Class.forName(name));
			assertNotNull(name, service);
			assertTrue(name, service.getClass().getName().equals(services.getProperty(name)));
			assertTrue(name, Class.forName(name).isInstance(service));
			if (service instanceof LifecycleService) {
				assertTrue(name, ((LifecycleService) service).isInit());
			}
		}
	}
}
