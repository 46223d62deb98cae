/*
 * A static front for the PortletAccessManager registered with ServicesManager, with a per-user
 * cache of channel lists on top. Every grant or revocation passes through to the manager and then
 * clears the whole cache region, so no cached list outlives a permission change. Plain queries are
 * not cached; only getUserChannels is.
 */
package com.syvatia.newportal.security;

import com.syvatia.newportal.cache.CacheUtil;
import com.syvatia.newportal.om.Group;
import com.syvatia.newportal.om.UserManagerServiceUtil;
import com.syvatia.newportal.services.ServicesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

public class PortletAccessManagerUtil {
    private static Category log = Category.getInstance(PortletAccessManagerUtil.class);
    /**
     * The cache region that holds each user's channel list per action.
     */
    public static final String USER_CHANNEL_REGION="USER_CHANNEL_ACCESS_REGION";
    public static PortletAccessManager getPortletAccessManager() {
    	return (PortletAccessManager)ServicesManager.getInstance().getService(PortletAccessManager.class);
    }
	
	public static void addPermission(String channelId,String[] objects,int action,int type) {
		// The manager is updated first, so the cache is cleared only after the new permissions are
		// stored.
		getPortletAccessManager().addPermission(channelId,objects,action,type);
		removeAllCache();
	}
	
	public static void removePermission(String channelId,String[] objects,int action,int type) {
		getPortletAccessManager().removePermission(channelId,objects,action,type);
		removeAllCache();
	}
	
	public static void addPermission(String[] channelIds,String object,int action,int type) {
		getPortletAccessManager().addPermission(channelIds,object,action,type);
		removeAllCache();
	}
	public static void removePermission(String[] channelIds,String object,int action,int type) {
		getPortletAccessManager().removePermission(channelIds,object,action,type);
		removeAllCache();
	}
	public static Collection getChannels(String id,int action,int type) {
		return getPortletAccessManager().getChannels(id,action,type);
	}
	public static Collection getChannels(List ids,int action,int type) {
		return getPortletAccessManager().getChannels(ids,action,type);
	}
	public static Collection getGroups(String channelid,int action) {
		return getPortletAccessManager().getGroups(channelid,action);
	}
	public static Collection getUsers(String channelid,int action){
		return getPortletAccessManager().getUsers(channelid,action);
	}
	public static Collection getRoles(String channelid,int action){
		return getPortletAccessManager().getRoles(channelid,action);
	}
	/**
	 * The key joins the login name and the action code, for example "alice" with 1 gives "alice1".
	 * On a miss, the method collects the DNs of the user's groups, asks for channels granted to
	 * those groups, and caches the list with a lifetime argument of 1200000L. Only group grants
	 * count here; grants made directly to the user or to a role are not included. The list
	 * returned is the same object that is stored in the cache.
	 */
	public static Collection getUserChannels(String loginName,int action){
		String key=loginName+action;
	    List list=(List)CacheUtil.get(USER_CHANNEL_REGION,key);
	    if(list!=null) return list;
	    Collection groups=UserManagerServiceUtil.getGroups(loginName);
	    list=new ArrayList();
	    Iterator it= groups.iterator();
	    List glist = new ArrayList();
	    while(it.hasNext()){
	    	Group g=(Group)it.next();
	    	glist.add(g.getGroupDn());
	    }
	    list.addAll(getChannels(glist,action,PortletAccessManager.GROUP_TYPE));
	    CacheUtil.put(USER_CHANNEL_REGION, key, list, 1200000L);
	    return list;
	}
	public static void removeAllCache(){
		// Drops every user's cached list, not only the entries touched by a change.
		CacheUtil.removeAll(USER_CHANNEL_REGION);
	}
				
}
