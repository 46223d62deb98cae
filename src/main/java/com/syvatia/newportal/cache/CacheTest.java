/*
 * Manual check of MemoryCacheService expiry. It stores one entry with the 30-minute default and
 * one with a 3000 ms life, prints both, waits six seconds and prints them again, when only the
 * first should remain.
 */
package com.syvatia.newportal.cache;

import com.syvatia.newportal.cache.impl.MemoryCacheService;

public class CacheTest {

	public static void main(String[] args) throws Exception {
		CacheService cs = new MemoryCacheService();
		PortalCache pc = cs.getCacheInstance("test");
		pc.put("test", "test test");
		pc.put("asdf", "sdfasdf", 3000);
		System.out.println("test:"+pc.get("test"));
		System.out.println("asdf:"+pc.get("asdf"));		
		Thread.sleep(6000);
		pc = cs.getCacheInstance("test");
		System.out.println("test:"+pc.get("test"));
		System.out.println("asdf:"+pc.get("asdf"));				
	}

}
