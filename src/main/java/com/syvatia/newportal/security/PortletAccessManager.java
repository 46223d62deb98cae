/*
 * Records which users, groups or roles hold an action on which channels; the type argument is one
 * of USER_TYPE, GROUP_TYPE and ROLE_TYPE. Grants and revocations go either from one channel to
 * many subjects or from many channels to one subject. The queries work in both directions.
 */
package com.syvatia.newportal.security;

import java.util.Collection;
import java.util.List;

public interface PortletAccessManager {
	/**
	 * Subject kinds passed as the type argument.
	 */
	public static final int USER_TYPE = 0;
	public static final int GROUP_TYPE = 1;
	public static final int ROLE_TYPE = 2;
	public void addPermission(String channelId,String[] objects,int action,int type);
	public void removePermission(String channelId,String[] objects,int action,int type);
	public void addPermission(String[] channelIds,String object,int action,int type);
	public void removePermission(String[] channelIds,String object,int action,int type);
	
	public Collection getChannels(String id,int action,int type);
	public Collection getChannels(List ids,int action,int type);
	public Collection getGroups(String channelid,int action);
	public Collection getUsers(String channelid,int action);
	public Collection getRoles(String channelid,int action);
	
	
}
