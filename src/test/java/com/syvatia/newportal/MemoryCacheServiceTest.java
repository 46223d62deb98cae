package com.syvatia.newportal;

/**
 * Job 16 on com.syvatia.newportal.cache.impl.MemoryCacheService.
 */
public class MemoryCacheServiceTest extends CacheServiceJob {

	protected String service() {
		return "com.syvatia.newportal.cache.impl.MemoryCacheService";
	}
}
