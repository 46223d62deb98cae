/*
 * Fetches whatever implementation ServicesManager has registered under the CacheService interface
 * and returns it cast to that type.
 */
package com.syvatia.newportal.cache;

import com.syvatia.newportal.services.ServicesManager;

/**
 * CacheService工厂类：
 * <p/>
 * 用以得到具体实现的CacheService实例
 */
public class CacheServiceFactory {

    public static CacheService getCacheService() {
        return (CacheService) ServicesManager.getInstance().getService(CacheService.class);
    }
}
