/*
 * Runs two tests against whichever CacheService a concrete subclass names. Each test starts
 * PortalTestServer with that class in the services properties and first checks that the factory
 * really returns it. The first test drives the portal screen through a browser, then calls
 * CacheUtil directly, and both see the same cache. The second holds the service's private region
 * map lock from the test thread, so that two threads race to create one region. The helper field
 * reads a private field by reflection, and blocked polls a thread's state.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;

import com.syvatia.newportal.PortalTestServer.Browser;
import com.syvatia.newportal.PortalTestServer.Response;
import com.syvatia.newportal.cache.CacheService;
import com.syvatia.newportal.cache.CacheServiceFactory;
import com.syvatia.newportal.cache.CacheUtil;
import com.syvatia.newportal.cache.PortalCache;
import com.syvatia.newportal.cantainer.PortletContainerConstants;
import com.syvatia.newportal.portlet.PortletEntityService;
import com.syvatia.newportal.services.ServicesManager;

/**
 * The portal screen with portlet content caching, and CacheUtil put / get / expiry /
 * remove / removeAll, on the CacheService a subclass names in services.properties.
 */
public abstract class AbstractCacheServiceTest {

	/**
	 * Fully qualified class name of the CacheService under test. It is used both as the services
	 * property value and to compare against the class of the factory's instance.
	 */
	protected abstract String service();

	@Test
	public void screenAndCacheUtilWorkOnTheService() throws Exception {
		Properties services = new Properties();
		services.setProperty(CacheService.class.getName(), service());
		PortalTestServer.start(services, null);
		// If the factory handed back another implementation, every later assertion would test the
		// wrong service; this check stops that.
		assertEquals(service(), CacheServiceFactory.getCacheService().getClass().getName());

		// the channel "Hello again" keeps its markup 1 s in the content cache
		((PortletEntityService) ServicesManager.getInstance().getService(PortletEntityService.class))
				.getPortletEntity("sysHelloToo").setCache(1);
		Browser browser = new Browser();
		Response r = browser.get("/index.portal");
		assertEquals(200, r.status);
		String session = (String) browser.cookies.get("JSESSIONID");
		// Builds the key the test expects the container to use: the session id up to its first
		// dot, then the channel id, then the login name. For example, session "ABC123.n1" gives
		// "ABC123sysHelloTooamadmin". A session id without a dot makes substring throw.
		String key = session.substring(0, session.indexOf('.')) + "sysHelloToo" + "amadmin";
		String cached = (String) CacheUtil.get(PortletContainerConstants.PORTLET_CACHE_REGION, key);
		assertTrue(r.body, cached != null && cached.indexOf("<h3>Hello Portlet</h3>") >= 0);
		// Overwriting the cached markup shows that the next request serves the cache rather than
		// rendering the portlet again.
		CacheUtil.put(PortletContainerConstants.PORTLET_CACHE_REGION, key, "<p>from the cache</p>");
		assertTrue(browser.get("/index.portal").body.indexOf("<p>from the cache</p>") > 0);

		CacheUtil.put("GUEST_CONFIG", "kept", "a");
		CacheUtil.put("GUEST_CONFIG", "brief", "b", 1000);
		CacheUtil.put("IDS_SSO_CACHE_REGION", "other", "c");
		assertEquals("b", CacheUtil.get("GUEST_CONFIG", "brief"));
		// Sleeps past both the 1000 ms lifetime of "brief" and the 1 s cache of sysHelloToo, with
		// 500 ms to spare, so the checks below see both entries expired.
		Thread.sleep(1500);
		assertNull(CacheUtil.get("GUEST_CONFIG", "brief"));
		assertEquals("a", CacheUtil.get("GUEST_CONFIG", "kept"));
		r = browser.get("/index.portal");
		// Once the entry has expired, the portlet is rendered again, so the injected markup is
		// gone and the channel title shows.
		assertTrue(r.body, r.body.indexOf("<p>from the cache</p>") < 0 && r.body.indexOf("<span>Hello again</span>") > 0);

		CacheUtil.remove("GUEST_CONFIG", "kept");
		assertNull(CacheUtil.get("GUEST_CONFIG", "kept"));
		CacheUtil.put("GUEST_CONFIG", "kept", "a");
		CacheUtil.removeAll("GUEST_CONFIG");
		assertNull(CacheUtil.get("GUEST_CONFIG", "kept"));
		assertEquals("removeAll empties only its region", "c", CacheUtil.get("IDS_SSO_CACHE_REGION", "other"));
		CacheUtil.put("GUEST_CONFIG", "again", "d");
		assertEquals("the region works after removeAll", "d", CacheUtil.get("GUEST_CONFIG", "again"));
	}

	@Test
	public void aNewRegionAskedForByTwoThreadsAtOnceIsOneCache() throws Exception {
		Properties services = new Properties();
		services.setProperty(CacheService.class.getName(), service());
		PortalTestServer.start(services, null);
		final CacheService cs = CacheServiceFactory.getCacheService();
		final PortalCache[] caches = new PortalCache[2];
		Thread[] threads = new Thread[2];
		// both threads miss the region and wait for the region map's lock
		synchronized (field(cs, "cacheMap_")) {
			for (int i = 0; i < 2; i++) {
				final int n = i;
				threads[i] = new Thread() {
					public void run() {
						try {
							// An exception leaves caches[n] null, and either null fails the checks
							// below.
							caches[n] = cs.getCacheInstance("TWO_THREADS");
						} catch (Exception e) {
						}
					}
				};
				threads[i].start();
				assertTrue(blocked(threads[i]));
			}
		}
		threads[0].join();
		threads[1].join();
		assertTrue(caches[0] != null);
		assertSame(caches[0], caches[1]);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not its superclasses, so a field
	 * inherited from a parent throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Whether the thread comes to wait for a monitor within 5 s. */
	static boolean blocked(Thread t) throws Exception {
		// Polls every 10 ms, up to 500 times (about 5 s). It stops early once the thread is
		// blocked or has ended, and a thread that finished without blocking gives false.
		for (int i = 0; i < 500 && t.getState() != Thread.State.BLOCKED && t.isAlive(); i++) {
			Thread.sleep(10);
		}
		return t.getState() == Thread.State.BLOCKED;
	}
}
