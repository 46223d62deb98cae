/*
 * Permission manager that stores nothing: the grant and revoke methods do nothing and every query
 * returns null.
 */
package com.syvatia.newportal.security.def;

import com.syvatia.newportal.security.PortletAccessManager;

import java.util.Collection;
import java.util.List;

/**
 * 对用户进行访问管理和赋权的默认空实现.
 */
public class DefaultPortletAccessManager implements PortletAccessManager {

    public void addPermission(String channelId, String[] objects, int action, int type) {
    }

    public void removePermission(String channelId, String[] objects, int action, int type) {
    }

    public void addPermission(String[] channelIds, String object, int action, int type) {
    }

    public void removePermission(String[] channelIds, String object, int action, int type) {
    }

    /**
     * These queries return null rather than an empty collection, so callers must null-check before
     * iterating.
     */
    public Collection getChannels(String id, int action, int type) {
        return null;
    }

    public Collection getGroups(String channelId, int action) {
        return null;
    }

    public Collection getUsers(String channelId, int action) {
        return null;
    }

    public Collection getRoles(String channelId, int action) {
        return null;
    }

    public Collection getChannels(List ids, int action, int type) {
        return null;
    }
}
