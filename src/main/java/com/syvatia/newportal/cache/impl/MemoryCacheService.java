/*
 * In-memory CacheService that maps each region name to a SimplePortalCache created the first time
 * the region is requested. The constructor starts a daemon thread that calls check on every region
 * every two seconds, so expired entries are dropped even if nothing reads them again. Creating,
 * removing and iterating regions all lock the region map. Removing a region just discards its
 * SimplePortalCache along with its entries.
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

/**
 * 门户缓存组件内存实现：
 * <p/>
 * 定时检查各region，自动清除时间久远而失效的信息
 */
public class MemoryCacheService implements CacheService {

    private HashMap cacheMap_ = null;

    long inteval;

    /**
     * 2 * 1000 = 2,000 ms. The constructor copies it into inteval, so changing it later affects
     * only instances built afterwards.
     */
    public static int defalutInteval = 2 * 1000;

    public MemoryCacheService() {
        cacheMap_ = new HashMap();
        inteval = defalutInteval;
		Thread thread = new Thread() {
			public void run() {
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
        
	protected void check(){
		// While a sweep runs, the lock also holds back region creation in getCacheInstance and
		// removal in removeRegion.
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

    	PortalCache cache = (PortalCache)cacheMap_.get(region);    	
    	
    	if(cache==null){
    		synchronized(cacheMap_){
		        // Checked again under the lock so that concurrent first calls for one region store
		        // a single SimplePortalCache.
		        cache = (PortalCache)cacheMap_.get(region);
		        if(cache==null){
		        	cache = new SimplePortalCache();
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
     * An unknown region gives an empty list instead of null.
     */
    public List getRegionObjectList(String region){    	
    	PortalCache cache = (PortalCache)cacheMap_.get(region);	
    	
    	if(cache==null){
    		return new ArrayList();
    	}
    	
    	return cache.getObjectNameList();
	}    
    
    public void removeRegion(String region){
    	synchronized(cacheMap_){
    		cacheMap_.remove(region);
    	}
    }        
}
