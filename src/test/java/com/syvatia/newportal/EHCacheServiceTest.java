/*
 * Runs the inherited cache tests against the Ehcache service class that service() names.
 */
package com.syvatia.newportal;

/**
 * The cache tests on com.syvatia.newportal.cache.impl.ehcache.EHCacheServiceImpl.
 */
public class EHCacheServiceTest extends AbstractCacheServiceTest {

	protected String service() {
		return "com.syvatia.newportal.cache.impl.ehcache.EHCacheServiceImpl";
	}
}
