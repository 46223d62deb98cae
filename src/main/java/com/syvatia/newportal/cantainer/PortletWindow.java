/*
 * Holds the per-request state of one portlet window: identifiers, mode and window states, user
 * data, links, a redirect target and the portlet entity looked up through the service registry.
 * setPortletId and getChannelTitle both ask PortletEntityService for the entity and cache it in
 * portletEntity. setPortletId also copies the entity's real name into portletName, which
 * getPortletApp then uses to find the application. The id, or the name directly, therefore has to
 * be set before the application is requested. emptyPortletWindow returns an instance to its
 * freshly built state.
 */
package com.syvatia.newportal.cantainer;

import com.syvatia.newportal.cantainer.portlet.PortletApp;
import com.syvatia.newportal.portlet.PortletEntityService;
import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.services.ServicesManager;
import com.syvatia.newportal.util.PortalException;

import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;

import org.apache.log4j.Category;

public class PortletWindow {

    /**
     * Redirect target, written and read only through setSendRedirect and getSendRedirect.
     */
    private String location = null;
    private static Category log = Category.getInstance(PortletWindow.class);
    private String portletId;
    private String portletName;
    private String title;
    private PortletMode portletMode;
    private WindowState windowState;
    private WindowState extWindowState;
    private Map userInfo;
    private String loginName;
    private String thisPageLink;
    private PortletURL portletURL;
    /**
     * Defaults to 0, the same value emptyPortletWindow restores.
     */
    private int urlType = 0;

    private boolean isActivePortlet = false;

    /**
     * Entity from the last successful lookup, or one set directly; null until then.
     */
    private PortletEntityData portletEntity = null;

    /**
     * Resets each of the fourteen instance fields to its starting value, including urlType back to
     * 0 and isActivePortlet back to false; the shared static log is not touched.
     */
    public void emptyPortletWindow(){
    	location = null;
    	portletId = null;
    	portletName=null;
    	title=null;
    	portletMode = null;
    	windowState = null;
    	extWindowState=null;
    	 userInfo = null;
    	 loginName = null;
    	 thisPageLink =null;
    	 portletURL = null;
    	 urlType = 0;
    	 isActivePortlet = false;
    	 portletEntity = null;
    }
    /**
     * Builds a header, then one labelled line each for the id, mode, window state, login name,
     * page link and url type; other fields such as title, entity and redirect are left out.
     */
    public String toString() {
    	StringBuffer out = new StringBuffer(100);
        String catalog = "portletWindow:"; 
        String portletid = "\nportletName:" + portletId;
        String portletmode = "\nPortletMode:" + portletMode;
        String windowstate = "\nwindowState:" + windowState;
        String loginname = "\nloginName:" + loginName;
        String thispagelink = "\nthisPageLink:" + thisPageLink;
        String urltype = "\nurlType:" + urlType;
        out.append(catalog)
           .append(portletid)
           .append(portletmode)
           .append(windowstate)
           .append(loginname)
           .append(thispagelink)
           .append(urltype);
        return out.toString();
    }

    public String getPortletId() {
        return portletId;
    }

    public void setPortletId(String newPortletId) {
        portletId = newPortletId;
        // The service is fetched from the singleton registry on every call, not stored on the
        // window.
        PortletEntityService pservice = (PortletEntityService) ServicesManager.getInstance().getService(PortletEntityService.class);
        try {
            portletEntity = pservice.getPortletEntity(newPortletId);
        } catch (PortalException e) {
            // A failed lookup is logged and leaves no entity. The method still returns normally.
            log.error(e.getMessage(), e);
            portletEntity = null;
        }
        // When no entity comes back, portletName keeps whatever it held before, so an earlier name
        // can survive an id change.
        if(portletEntity!=null){
        	portletName=portletEntity.getRealname();
        }
    }
    
    /**
     * Re-reads the entity for the current portletId on each call and overwrites the cached
     * portletEntity.
     */
    public String getChannelTitle() {
        PortletEntityService pservice = (PortletEntityService) ServicesManager.getInstance().getService(PortletEntityService.class);
        try {
            portletEntity = pservice.getPortletEntity(portletId);
        } catch (PortalException e) {
            // If the lookup throws, the error is logged and portletEntity is left as it was, so
            // the title of a previously cached entity can still be returned.
            log.error(e.getMessage(), e);
        }
        if(portletEntity!=null){
        	return portletEntity.getTitle();
        }else{
        	return null;
        }
    }

    public PortletMode getPortletMode() {
        return portletMode;
    }

    public WindowState getWindowState() {
        return windowState;
    }

    public void setPortletMode(PortletMode mode) {
        portletMode = mode;
    }

    public void setWindowState(WindowState state) {
        windowState = state;
    }

    public Map getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map newUserInfo) {
        userInfo = newUserInfo;
    }

    public boolean isActivePortlet() {
        return isActivePortlet;
    }

    public void setActivePortlet(boolean active) {
        isActivePortlet = active;
    }

    public WindowState getExtWindowState() {
        return extWindowState;
    }
    
    public void setContentType(String contentType) {
    }
    
    public void setExtWindowState(WindowState newExtWindowState) {
        extWindowState = newExtWindowState;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String newLoginName) {
        loginName = newLoginName;
    }

    public String getThisPageLink() {
        return thisPageLink;
    }

    public void setThisPageLink(String newThisPageLink) {
        thisPageLink = newThisPageLink;
    }

    public String getContentType(){
    	return null;
    }
    public PortletURL getPortletURL(){
    	return portletURL;
    }
    
    public void setPortletURL(PortletURL portletURL){
    	this.portletURL = portletURL;
    }
    
    public int getUrlType(){
    	return this.urlType;
    }
    
    public void setUrlType(int newUrlType){
    	this.urlType = newUrlType;
    }
    
    /**
     * Always yields text/html; it reads no field, so nothing set on the window changes it.
     */
    public String getResponseContentType(){
    	return "text/html";
    }

	/**
	 * Looks the application up by portletName, so it relies on setPortletId having found an entity
	 * or on an earlier setPortletName call.
	 */
	public PortletApp getPortletApp(){
    	return ((PortletApplicationService)ServicesManager.getInstance().getService(PortletApplicationService.class)).getPortletApp(portletName);
    }
    public String getPortletName() {
        return portletName;
    }

    public void setPortletName(String newPortletName) {
        portletName = newPortletName;
    }

    public PortletEntityData getPortletEntity() {
        return portletEntity;
    }

    public void setPortletEntity(PortletEntityData newPortletEntity) {
        portletEntity = newPortletEntity;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
    

    /**
     * Stores the redirect target in location; getSendRedirect returns it and emptyPortletWindow
     * clears it.
     */
    public void setSendRedirect(String newSendRedirect) {
        location = newSendRedirect;
    }
    
    public String getSendRedirect() {
        return location;
    }


}
