/*
 * Adapts one JCS region to PortalCache. Reads, puts and removals go straight to the JCS access
 * object, and each entry's lifetime is stored in seconds on a copy of the region's default element
 * attributes. check goes through the region's in-memory keys via the composite cache manager and
 * removes any element whose creation time plus maximum life has passed. remove always returns null
 * instead of the removed value.
 */
package com.syvatia.newportal.cache.impl;

import com.syvatia.newportal.cache.PortalCache;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.behavior.ICacheElement;
import org.apache.jcs.engine.behavior.IElementAttributes;
import org.apache.jcs.engine.control.CompositeCache;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.apache.jcs.engine.control.event.behavior.IElementEventHandler;
import org.apache.log4j.Category;

/**
 * 门户缓存组件JCSPortalCache接口实现：
 * <p/>
 * 功能包括：
 * <p/>
 * <ul>
 * <li>自动清除时间久远而失效的信息</li>
 * </ul>
 */
public class JCSPortalCacheImpl implements PortalCache {

    private JCS _jcs = null;

	private static Category log = Category.getInstance(JCSPortalCacheImpl.class);

    private String _region = null;
       
    CompositeCacheManager _cacheHub;

    public JCSPortalCacheImpl(JCS jcs,String region,CompositeCacheManager cacheHub) {
    	_jcs = jcs;
		_region = region; 
		_cacheHub = cacheHub;
    }

    class PortalIElementAttributes implements IElementAttributes{

		public void setVersion(long version) {}
		public void setMaxLifeSeconds(long maxLifeSeconds) {}
		public long getMaxLifeSeconds(){return 0;}
		public void setIdleTime(long idleTime) {}
		public void setSize(int s){}
		public int getSize(){return 0;}
		public long getCreateTime(){return 0;}
		public long getLastAccessTime(){return 0;}
		public void setLastAccessTimeNow(){}
		public long getVersion(){return 0;}
		public long getIdleTime(){return 0;}
		public long getTimeToLiveSeconds(){return 0;}
		public IElementAttributes copy(){return null;}
		public boolean getIsDistribute(){return false;}
		public void setIsDistribute( boolean isDistribute ){}
		public boolean getIsSpool(){return false;}
		public void setIsSpool( boolean isSpool ){}
		public boolean getIsLateral(){return false;}
		public void setIsLateral( boolean isLateral ){}
		public boolean getIsRemote(){return false;}
		public void setIsRemote( boolean isRemote ){}
		public boolean getIsEternal(){return false;}
		public void setIsEternal( boolean mode ){}
		public void addElementEventHandler( IElementEventHandler eventHandler ){}
		public ArrayList getElementEventHandlers(){return null;}
		public void addElementEventHandlers( ArrayList eventHandlers ){}
    }    
    
    public Object get(String name) throws Exception {
    	return _jcs.get(name);
    }    

    public Object remove(String name) throws Exception {
    	_jcs.remove(name);
    	return null;
    }

    public void put(String name, Object obj) throws Exception {
    	// Default lifetime of 30 minutes, passed on as 1,800,000 ms.
    	put(name, obj, 30 * 60 * 1000);
    }

    /**
     * 复制默认的元素属性，并按expires（毫秒）设置该对象的最大存活秒数
     */
    public void put(String name, Object obj, long expires) throws Exception {
		// Copying leaves the region defaults untouched while this entry gets its own life. Integer
		// division truncates, so 1500 ms becomes 1 second and anything under 1000 ms becomes 0,
		// which check then treats as already expired.
		IElementAttributes ia = _jcs.getElementAttributes().copy();
		ia.setMaxLifeSeconds(expires / 1000);
    	_jcs.put(name, obj, ia);
    }
    
    public void clear() throws Exception {
    	// Removes every entry in the region.
    	_jcs.remove();
    }
    
	public void check(){	
		CompositeCache cache = _cacheHub.getCache(_region);
		// Only keys held in the memory tier are examined; an element whose lookup throws
		// IOException is skipped.
		Object keys[] = cache.getMemoryCache().getKeyArray();
		  
	    ICacheElement element = null;	    
	 	IElementAttributes attributes = null;
	 	
	    long now = System.currentTimeMillis();	 	
		for ( int i = 0; i < keys.length; i++)
	      {	 		
			try {
				element = cache.getMemoryCache().getQuiet((Serializable) keys[i]);		 		
			} catch (IOException e) {
				continue;
			}
			
			if(element!=null){
				attributes = element.getElementAttributes();
				// Example: an element created at 10,000 ms with a max life of 60 s, checked at now
				// = 75,000, gives overdue = 65,000 - 60,000 = 5,000 > 0, so it is removed; at now
				// = 70,000 overdue is exactly 0 and the element is kept.
				long overdue = now - attributes.getCreateTime();
				overdue = overdue - attributes.getMaxLifeSeconds() * 1000;
				if(overdue>0){
					try {
						// Removal goes through the JCS access object using the key's string form.
						// A CacheException is ignored so the remaining keys are still checked.
						_jcs.remove(String.valueOf(keys[i]));
					} catch (CacheException e) {}
				}
			}
	      }		
	}    
	
    /**
     * A new empty list on every call, so JCSCacheServiceImpl reports no object names for any
     * region.
     */
    public List getObjectNameList(){
    	return new ArrayList();
    }        
}
