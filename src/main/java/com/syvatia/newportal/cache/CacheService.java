/*
 * Contract for a store of named cache regions, each served as a PortalCache, with listing of
 * regions and removal of a whole region.
 */
package com.syvatia.newportal.cache;

import java.util.List;

/**
 * 门户缓存组件接口：
 * <p/>
 * 具体实现可以有Memory，jcs等实现
 */
public interface CacheService {

    PortalCache getCacheInstance(String region) throws Exception;

    List getRegionList();

    List getRegionObjectList(String region);

    void removeRegion(String region);
}
