package com.syvatia.newportal.cache;

import org.apache.log4j.Category;

/**
 * 门户缓存对象工具类：
 * <p/>
 * 采取静态方法的形式；
 */
public class CacheUtil {

	private static Category log = Category.getInstance(CacheUtil.class);

    /**
     * 将对象放入指定region中,默认缓存週期为30分钟
     * 
     * @param region
     *            缓存region名称
     * @param name
     *            缓存对象的名称
     * @param obj
     *            缓存对象的实例
     */
	public static void put(String region, String name, Object obj) {
		// 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
		put(region, name, obj, 30 * 60 * 1000);
	}
	
    /**
     * 将对象放入指定region中
     * 
     * @param region
     *            缓存region名称
     * @param name
     *            缓存对象的名称
     * @param obj
     *            缓存对象的实例
     * @param expires
     *            缓存週期（毫秒）              
     */
	public static void put(String region, String name, Object obj, long expires) {
			CacheService cs = CacheServiceFactory.getCacheService();
			// Failures are logged and swallowed, so callers get no signal that the object was not
			// stored.
			try {
				PortalCache pc = cs.getCacheInstance(region);
				if (pc == null){
					log.error("get cache region error! region name is " + region);
					return;
				}
				pc.put(name, obj, expires);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}		
	}	

    /**
     * 将对象从指定region中返回
     * @param region 缓存region名称
     * @param name 缓存对象的名称
     * @return 缓存的实例
     */
	public static Object get(String region, String name) {
			CacheService cs = CacheServiceFactory.getCacheService();
			// Null is returned for a missing entry, an expired entry, a missing region cache or
			// any exception, and these cases cannot be told apart.
			try {
				PortalCache pc = cs.getCacheInstance(region);
				if (pc == null){
					log.error("get cache region error! region name is " + region);
					return null;
				}
				return pc.get(name);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			return null;
	}
	
    /**
     * 将对象从指定region中删除
     * @param region 缓存region名称
     * @param name 缓存对象的名称
     */	
	public static void remove(String region, String name) {
			CacheService cs = CacheServiceFactory.getCacheService();
			// As with put, any failure is only logged.
			try {
				PortalCache pc = cs.getCacheInstance(region);
				if (pc == null){
					log.error("get cache region error! region name is " + region);
					return;
				}
				pc.remove(name);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
	}	
	
    /**
     * 将region中的缓存内容全部删除
     * @param region 缓存region名称
     */	
	public static void removeAll(String region) {
			CacheService cs = CacheServiceFactory.getCacheService();
			// There is no try block here because removeRegion declares no checked exception.
			cs.removeRegion(region);
	}	
}
