/*
 * Per-region cache contract: named entries with an optional lifetime in milliseconds, plus check,
 * which the service's background thread calls so that expired entries are evicted.
 */
package com.syvatia.newportal.cache;

import java.util.List;

/**
 * 门户缓存接口：
 * <p/>
 * 每个region将获得一个PortalCache的实例：
 */

public interface PortalCache {

	public Object get(String name) throws Exception;
	
	public Object remove(String name) throws Exception;
	
	public void put(String name, Object obj) throws Exception;
	
	public void put(String name, Object obj, long expires) throws Exception;
	
	public void clear() throws Exception;
	
	public void check();
	
	public List getObjectNameList();
}
