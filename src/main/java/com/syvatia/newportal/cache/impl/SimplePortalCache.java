/*
 * Holds one region's entries as CachedObject wrappers in a HashMap, each with its own lifetime in
 * milliseconds. Expired entries leave in two ways: get drops a stale entry when it is read, and
 * check, which MemoryCacheService calls periodically, removes all stale entries in one pass.
 * Writes, removals and iterations lock the map.
 */
package com.syvatia.newportal.cache.impl;

import com.syvatia.newportal.cache.CachedObject;
import com.syvatia.newportal.cache.PortalCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * 门户缓存组件SimplePortalCache接口实现：
 * <p/>
 * 功能包括：
 * <p/>
 * <ul>
 * <li>自动清除时间久远而失效的信息</li>
 * </ul>
 */
public class SimplePortalCache implements PortalCache,Serializable {

	private static Category log = Category.getInstance(SimplePortalCache.class);

    private HashMap cache_ = null;

    public SimplePortalCache() {
    	cache_ = new HashMap();
    }

    /**
     * A missing name and an expired name both return null, so a stored null value cannot be told
     * apart from an absent one.
     */
    public Object get(String name) throws Exception {
    	CachedObject o = (CachedObject)cache_.get(name);
    	
    	if(o==null){
    		return null;
    	}
    	
    	if(o.isStale()){
    		remove(name);
    		return null;
    	}
    	
    	return o.getContents();
    }    

    public Object remove(String name) throws Exception {
    	synchronized(cache_){
    		return cache_.remove(name);
    	}
    }

    public void put(String name, Object obj) throws Exception {
    	// Default lifetime 30 * 60 * 1000 = 1,800,000 ms. Through CachedObject, an expires of 0
    	// also becomes 30 minutes and -1 never expires.
    	put(name, obj, 30 * 60 * 1000);
    }
    
    public void clear() throws Exception {
    	synchronized(cache_){
    		cache_.clear();
    	}
    }        

    public void put(String name, Object obj, long expires) throws Exception {
    	CachedObject o = new CachedObject(obj, expires);
    	synchronized(cache_){
    		cache_.put(name, o);
    	}
    }
    
    public void check(){
    	synchronized(cache_){
			Set objSet = cache_.entrySet();
			Iterator it = objSet.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				CachedObject cached = (CachedObject)entry.getValue();
				if(cached.isStale()){
					// Removing through the iterator is how an entry can be deleted during this
					// loop without a ConcurrentModificationException.
					it.remove();
					log.debug("remove a object " + entry.getKey());
				}
			}    		
    	}    
    }
    
    /**
     * Returns a copy of the current keys, including entries that are stale but not yet swept.
     */
    public List getObjectNameList(){
    	List list = new ArrayList();    	
    	synchronized(cache_){
			Iterator it = cache_.keySet().iterator();
			while (it.hasNext()) {			
				list.add(it.next());
			}
    	}
    	return list;
    }    
}
