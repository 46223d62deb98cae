/*
 * Keeps one JCSPortalCacheImpl wrapper for each region name, built over the JCS cache of the same
 * name the first time that region is requested. The constructor starts a daemon thread that sleeps
 * two minutes and then calls check on every wrapper to evict entries past their lifetime.
 * Creating, removing or iterating regions all lock the region map.
 */
package com.syvatia.newportal.cache.impl;

import com.syvatia.newportal.cache.CacheService;
import com.syvatia.newportal.cache.PortalCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jcs.JCS;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.apache.log4j.Category;

/**
 * 门户缓存组件JCS接口实现：
 * <p/>
 * JCS已经提供了良好的功能，此处仅包装一下；其功能包括：
 * <p/>
 * <ul>
 * <li>自动清除使用过少的记忆，使得不至于因为看门户的人多了而消耗过度
 * 的内存</li>
 * <li>自动清除时间久远而失效的信息</li>
 * </ul>
 */
public class JCSCacheServiceImpl implements CacheService {

	private static Category log = Category.getInstance(JCSCacheServiceImpl.class.getName());

    private Map cacheMap_ = null;

    private CompositeCacheManager cacheHub = CompositeCacheManager.getInstance();
    
    /**
     * 2 * 60 * 1000 = 120,000 ms between sweeps. It is read only when an instance is built, so
     * changing it later affects only instances created afterwards.
     */
    public static int defalutInteval = 2 * 60 * 1000;

    long inteval;    
        
    public JCSCacheServiceImpl() {
        cacheMap_ = new HashMap();
        inteval = defalutInteval;
		Thread thread = new Thread() {
			public void run() {
				// An exception during a sweep is printed and the loop carries on; as a daemon
				// thread it does not keep the JVM running.
				while (!this.isInterrupted()) {
					try {
						Thread.sleep(inteval);
						check();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();    
    }    
        
	/**
	 * Holding the map lock while sweeping stops regions from being added or removed mid-iteration,
	 * which would make the HashMap iterator fail.
	 */
	protected void check(){
		synchronized (cacheMap_) {
			Set objSet = cacheMap_.entrySet();
			Iterator it = objSet.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				PortalCache cache = (PortalCache)entry.getValue();
				cache.check();
			}	
		}		
	}    
	
    public PortalCache getCacheInstance(String region) throws Exception {
    	if(region==null||region.length()==0){
    		throw new Exception("region cannot be empty");
    	}

    	// The first read takes no lock. The lookup is repeated inside the lock so that two callers
    	// requesting a new region at the same moment end up sharing one wrapper.
    	PortalCache cache = (PortalCache)cacheMap_.get(region);    	
    	
    	if(cache==null){
    		synchronized(cacheMap_){
		        cache = (PortalCache)cacheMap_.get(region);
		        if(cache==null){
		        	JCS jcs = JCS.getInstance(region);
		        	cache = new JCSPortalCacheImpl(jcs, region, cacheHub);	
		        	cacheMap_.put(region, cache);
		        }
    		}
    	}
    	
    	return cache;
    }
    
    public List getRegionList(){
    	List list = new ArrayList();  
    	synchronized(cacheMap_){
			Iterator it = cacheMap_.keySet().iterator();
			while (it.hasNext()) {			
				list.add(it.next());
			}
    	}
    	return list;
	}
    
    /**
     * An unknown region gives an empty list; the JCS wrapper's own list is also always empty.
     */
    public List getRegionObjectList(String region){    	
    	PortalCache cache = (PortalCache)cacheMap_.get(region);	
    	
    	if(cache==null){
    		return new ArrayList();
    	}
    	
    	return cache.getObjectNameList();
	}    
    
    public void removeRegion(String region){
		//首先要清除底层的讯息
		try{
			// The shared manager field is refetched before use. An IOException from removeAll is
			// only logged, and the wrapper is still dropped below.
			cacheHub = CompositeCacheManager.getInstance();
			cacheHub.getCache(region).removeAll();
		}catch(java.io.IOException e){
			log.error(e.getMessage(),e);
		}		
		
		//然后清除曾经的contache
    	synchronized(cacheMap_){
    		// The wrapper is dropped after the region's underlying cache is cleared, so the next
    		// getCacheInstance builds a new one.
    		cacheMap_.remove(region);
    	}
    }        
}
