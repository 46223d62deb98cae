/*
 * A serializable bean for one portlet entity as it is stored in portlets.xml.
 * PortletEntityServiceImpl reads the id, realname and readonly properties. Each boolean property
 * has both an is- getter and a get- getter returning the same field. The getters hand back the
 * held Vector and preferences object themselves, so changes made by callers show up in the stored
 * entity.
 */
package com.syvatia.newportal.portlet.conf;

import com.syvatia.newportal.cantainer.conf.PortletPreferencesData;

import java.io.Serializable;
import java.util.Vector;

public class PortletEntityData implements Serializable {
    /**
     * The key that PortletEntityServiceImpl uses for lookup, duplicate checks and deletion; it may
     * be rewritten with a numeric suffix when the entity is added.
     */
    private String id;
    private boolean hidden = false;
    private String type;
    private String realname;
    private String title;
    private String description;
    private String keywords;
    private String portletType;
    
    /**
     * An untyped Vector; it stays null unless it is set.
     */
    private Vector parameters;
    private PortletPreferencesData portletPreferences;
    /**
     * When true, deletePortletEntity leaves this entity in place.
     */
    private boolean readonly = false;
    /**
     * Defaults to true, unlike hidden and readonly.
     */
    private boolean availability = true;
    private boolean showcontrol = true;
    
    /**
     * Defaults to 0 and is only stored and returned here.
     */
    private long cache = 0L;
    
    /**
     * Defaults to 0; this bean never increments it itself.
     */
    private long usenum = 0L;
    public PortletEntityData() {
        super();
    }
    public String getDescription() {
        return description;
    }
    public boolean isHidden() {
        return hidden;
    }
    /**
     * Duplicates isHidden, so both accessor names resolve to the same field.
     */
    public boolean getHidden() {
        return hidden;
    }
    public String getId() {
        return id;
    }
    public String getKeywords() {
        return keywords;
    }
    public Vector getParameters() {
        return parameters;
    }
    public PortletPreferencesData getPortletPreferences() {
        return portletPreferences;
    }
    public String getPortletType() {
        return portletType;
    }
    public String getRealname() {
        return realname;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public void setDescription(String string) {
        description = string;
    }
    public void setHidden(boolean b) {
        hidden = b;
    }
    public void setId(String string) {
        id = string;
    }
    public void setKeywords(String string) {
        keywords = string;
    }
    public void setParameters(Vector vector) {
        parameters = vector;
    }
    public void setPortletPreferences(PortletPreferencesData data) {
        portletPreferences = data;
    }
    public void setPortletType(String string) {
        portletType = string;
    }
    public void setRealname(String string) {
        realname = string;
    }
    public void setTitle(String string) {
        title = string;
    }
    public void setType(String string) {
        type = string;
    }
    public boolean isAvailability() {
        return availability;
    }
    public boolean isReadonly() {
        return readonly;
    }
    public boolean getAvailability() {
        return availability;
    }
    public boolean getReadonly() {
        return readonly;
    }
    public void setAvailability(boolean b) {
        availability = b;
    }
    public void setReadonly(boolean b) {
        readonly = b;
    }
    public long getCache() {
        return cache;
    }

    public boolean isShowcontrol() {
        return showcontrol;
    }
    public boolean getShowcontrol() {
        return showcontrol;
    }

    public void setCache(long cache) {
        this.cache = cache;
    }

    public void setShowcontrol(boolean showcontrol) {
        this.showcontrol = showcontrol;
    }
	public long getUsenum() {
		return usenum;
	}
	public void setUsenum(long usenum) {
		this.usenum = usenum;
	}

}
