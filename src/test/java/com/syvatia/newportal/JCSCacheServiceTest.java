/*
 * Runs the inherited cache tests against the JCS service class that service() names.
 */
package com.syvatia.newportal;

/**
 * The cache tests on com.syvatia.newportal.cache.impl.JCSCacheServiceImpl.
 */
public class JCSCacheServiceTest extends AbstractCacheServiceTest {

	protected String service() {
		return "com.syvatia.newportal.cache.impl.JCSCacheServiceImpl";
	}
}
