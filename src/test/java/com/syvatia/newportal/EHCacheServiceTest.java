package com.syvatia.newportal;

/**
 * Job 16 on com.syvatia.newportal.cache.impl.ehcache.EHCacheServiceImpl.
 */
public class EHCacheServiceTest extends CacheServiceJob {

	protected String service() {
		return "com.syvatia.newportal.cache.impl.ehcache.EHCacheServiceImpl";
	}
}
