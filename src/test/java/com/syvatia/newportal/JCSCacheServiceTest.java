package com.syvatia.newportal;

/**
 * Job 16 on com.syvatia.newportal.cache.impl.JCSCacheServiceImpl.
 */
public class JCSCacheServiceTest extends CacheServiceJob {

	protected String service() {
		return "com.syvatia.newportal.cache.impl.JCSCacheServiceImpl";
	}
}
