/*
 * Runs the inherited cache tests against the in-memory service. It also checks that a put on a
 * SimplePortalCache blocks while the test holds the monitor of the cache's cache_ field.
 */
package com.syvatia.newportal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.syvatia.newportal.cache.PortalCache;
import com.syvatia.newportal.cache.impl.SimplePortalCache;

/**
 * The cache tests on com.syvatia.newportal.cache.impl.MemoryCacheService.
 */
public class MemoryCacheServiceTest extends AbstractCacheServiceTest {

	protected String service() {
		return "com.syvatia.newportal.cache.impl.MemoryCacheService";
	}

	@Test
	public void putWaitsWhileTheSweepHoldsTheEntries() throws Exception {
		final PortalCache cache = new SimplePortalCache();
		Thread put = new Thread() {
			public void run() {
				try {
					// Any exception is dropped, since only whether the thread blocks matters.
					cache.put("k", "v", 1000);
				} catch (Exception e) {
				}
			}
		};
		// the lock check() holds while it sweeps
		synchronized (field(cache, "cache_")) {
			put.start();
			assertTrue(blocked(put));
		}
		// Joined only after the monitor is released, so the put can finish before the test ends.
		put.join();
	}
}
