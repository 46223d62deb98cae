/*
 * Hands out one PortalCache wrapper per named region of a single static Ehcache CacheManager, and
 * sweeps every handed-out region for stale entries on a background thread. init() must run first,
 * because it creates the manager, the region map and the sweeper. If the manager cannot be
 * created, init returns early: the map stays null, no sweeper starts and isInit() reports false.
 * The region map also serves as the lock shared by lookup, listing and sweeping.
 */
package com.syvatia.newportal.cache.impl.ehcache;

import com.syvatia.newportal.cache.CacheService;
import com.syvatia.newportal.cache.PortalCache;
import com.syvatia.newportal.services.LifecycleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;

import org.apache.log4j.Logger;

public class EHCacheServiceImpl implements CacheService, LifecycleService {
    private static Logger log=Logger.getLogger(EHCacheServiceImpl.class);
    
    private Map cacheMap_;

    long inteval;

    public static int defalutInteval = 5 * 60 * 1000;

    private static CacheManager manager;
    
    private boolean isInit;

    private Thread sweeper;

    /**
     * Double-checked lookup: the first read skips locking for known regions, and the second read
     * under the lock keeps two threads from both creating a wrapper for the same region.
     */
    public PortalCache getCacheInstance(String region) throws Exception {
        if (region == null || region.length() == 0)
            throw new Exception("region cannot be empty");

        PortalCache cache = (PortalCache) cacheMap_.get(region);
        if (cache == null) {
            synchronized (cacheMap_) {
                cache = (PortalCache) cacheMap_.get(region);
                if (cache == null) {
                    // If the manager returns null for the region, the wrapper is still created and
                    // stored; the constructor only logs it.
                    cache = new EHCachePortalCacheImpl(manager.getCache(region),region);
                    cacheMap_.put(region, cache);
                }
            }
        }

        return cache;
    }

    public List getRegionList() {
        List list = new ArrayList();
        synchronized (cacheMap_) {
            Iterator it = cacheMap_.keySet().iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
            return list;
        }
    }

    public List getRegionObjectList(String region) {
        // Only regions already obtained through getCacheInstance are found; any other name yields
        // an empty list.
        PortalCache cache = (PortalCache) cacheMap_.get(region);
        if (cache == null)
            return new ArrayList();
        return cache.getObjectNameList();
    }

    public void removeRegion(String region) {
        // Goes to the manager directly, so it empties the region whether or not a wrapper exists,
        // and any wrapper stays in the map.
        manager.getCache(region).removeAll();
    }

    public void init() {
        isInit=false;
		log.info("init ehcache.");
		try {
			manager = CacheManager.create();
		} catch(CacheException e){
            log.error(e.getMessage(), e);
            return;
        }	
        isInit=true;
		
        cacheMap_ = new HashMap();
        // Sweep period: 5 * 60 * 1000 = 300,000 ms, read by the thread before each sleep.
        inteval = defalutInteval;
        Thread thread = new Thread() {
            public void run() {
                // An interrupt during the sleep ends the thread through the InterruptedException
                // branch, while any other exception from a sweep is printed and the loop goes on.
                while (!isInterrupted()) {
                    try {
                        Thread.sleep(inteval);
                        check();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // As a daemon, the sweeper never keeps the JVM running by itself.
        thread.setDaemon(true);
        thread.start();
        sweeper = thread;
    }

    /**
     * 检查过期数据，交给线程调用
     */
    protected void check() {
        // The map lock is held for the whole sweep, so a getCacheInstance call that must create a
        // region waits until every region has been checked.
        synchronized (cacheMap_) {
            Set objSet = cacheMap_.entrySet();
            Iterator it = objSet.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                PortalCache cache = (PortalCache) entry.getValue();
                cache.check();
            }
        }
    }

    /**
     * Stops this service's sweeper thread and shuts down the shared static manager, which affects
     * every region.
     */
    public void destroy() {
        if(sweeper!=null)
            sweeper.interrupt();
        if(manager!=null)
			manager.shutdown();
    }

	public boolean isInit() {
    	return isInit;
    }
}
