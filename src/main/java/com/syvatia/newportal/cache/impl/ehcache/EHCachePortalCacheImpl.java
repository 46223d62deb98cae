/*
 * Adapts one Ehcache region to the PortalCache interface by wrapping each stored value in a
 * CachedObject that carries an expires value, and unwrapping it on read. Reads treat stale entries
 * as missing but leave them in place. check() later collects and removes them, and the
 * EHCacheServiceImpl sweeper calls it for every region it has handed out.
 */
package com.syvatia.newportal.cache.impl.ehcache;

import com.syvatia.newportal.cache.CachedObject;
import com.syvatia.newportal.cache.PortalCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;

public class EHCachePortalCacheImpl implements PortalCache {
    private static Logger log=Logger.getLogger(EHCachePortalCacheImpl.class);
    
    private Cache _cache;
    private String _region=null;
    
    public EHCachePortalCacheImpl(Cache cache,String region){
        log.debug("new portalCache:"+region);
        if(cache==null)
            log.fatal("Cache is null!!");
        this._cache=cache;
        this._region=region;
    }

    public Object get(String name) throws Exception {
        // A stale entry is only hidden here; it stays in the cache until check() removes it.
        Element element=_cache.get(name);
        if(element==null||((CachedObject) element.getValue()).isStale())
            return null;

        CachedObject o=(CachedObject) element.getValue();
        return o.getContents();
    }

    /**
     * Unlike get, this does not test staleness, so it returns the contents even of an expired
     * entry.
     */
    public Object remove(String name) throws Exception {
        Element element=_cache.get(name);
        if(element==null)
            return null;
        _cache.remove(name);
        CachedObject o=(CachedObject) element.getValue();
        return o.getContents();
    }

    public void put(String name, Object obj) throws Exception {
        // Default expiry: 1800 * 1000 = 1,800,000 is passed on as the expires value, which is 30
        // minutes if counted in milliseconds.
        this.put(name, obj, 1800 * 1000);
    }

    public void put(String name, Object obj, long expires) throws Exception {
        CachedObject o=new CachedObject(obj, expires);
        _cache.put(new Element(name,o));
    }

    public void clear() throws Exception {
        _cache.removeAll();
    }

    public void check() {
        // Stale keys are gathered first and removed only after the key walk ends. If the walk
        // fails partway, the keys found before the failure are still removed.
        List removeKeys=new ArrayList();
        Iterator it;
        try {
            it = _cache.getKeys().iterator();
            while (it.hasNext()) {
                Serializable key=(Serializable) it.next();
                // An entry can vanish between getKeys and get, so a null element is skipped rather
                // than cast.
                Element element=_cache.get(key);
                if(element==null)
                    continue;
                CachedObject cached=(CachedObject) element.getValue();
    
                if (cached.isStale()) {
                    removeKeys.add(key);
                }
            }
        } catch (IllegalStateException e) {
        	log.error(e.getMessage(),e);
        } catch (CacheException e) {
        	log.error(e.getMessage(),e);
        }
        it=removeKeys.iterator();
        while(it.hasNext()){
            _cache.remove((Serializable) it.next());
        }
        removeKeys=null;
    }

    public List getObjectNameList() {
        try {
            return _cache.getKeys();
        } catch (IllegalStateException e) {
        	log.error(e.getMessage(),e);
        } catch (CacheException e) {
        	log.error(e.getMessage(),e);
        }
        // On failure an empty list is returned, so callers cannot tell an error from an empty
        // region.
        return new ArrayList();
    }

}
