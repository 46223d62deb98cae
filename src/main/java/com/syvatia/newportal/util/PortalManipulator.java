/*
 * Static helpers that portlets and the portal use to share per-request and per-session state. The
 * PortalURL and the action PortletWindow are kept as request attributes, and the LoginUser is kept
 * as a session attribute. When the session has no user, the helpers fall back to the guest user
 * loaded from PortalUserManager. Portlet windows are taken from the PortletContainer service found
 * through ServicesManager and are handed back to it. processPage reads page and subpage numbers
 * from request parameters, then from cookies, stores any change in the user's config and echoes it
 * back as a cookie.
 */
package com.syvatia.newportal.util;

import com.syvatia.newportal.Constants;
import com.syvatia.newportal.cantainer.PortletContainer;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.PortalUserManager;
import com.syvatia.newportal.om.UserNotFoundException;
import com.syvatia.newportal.om.conf.PageData;
import com.syvatia.newportal.services.ServicesManager;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * <p>Title: portal</p>
 * <p>Description: interface for portlet to manipulate portal</p>
 */

public class PortalManipulator {
    
    private static Category log = Category.getInstance(PortalManipulator.class.getName());    
    /**
     * Attribute names are prefixed with the full class name to keep them apart from other request
     * and session attributes.
     */
    private static final String PORTAL_URL = "com.syvatia.newportal.util.PortalManipulator.PORTAL_URL";
    private final static String LOGIN_USER = "com.syvatia.newportal.util.PortalManipulator.LOGIN_USER";

    /**
     * Creates the PortalURL once per request and stores it as an attribute, so every caller in
     * that request shares it along with any parameters added to it.
     */
    public static PortalURL getPortalURL(HttpServletRequest request) {
        PortalURL portalUrl = (PortalURL) request.getAttribute(PORTAL_URL);
        if (portalUrl == null) {
            portalUrl = new PortalURL(request);
            request.setAttribute(PORTAL_URL, portalUrl);
        }
        return portalUrl;
    }

    /**
     * Unlike getLoginUser, this creates a session if none exists and returns null rather than the
     * guest user when no user is stored.
     */
    public static LoginUser getCurrentUser(HttpServletRequest req){
        return (LoginUser)req.getSession(true).getAttribute(LOGIN_USER);
    }
    
    /**
     * On first use in a session, loads the guest user, marks it as not logged in and stores it, so
     * later calls return the same object. If the guest cannot be found, the error is logged and
     * null is stored and returned.
     */
    public static LoginUser getLoginUser(HttpServletRequest req) throws PortalException {
        LoginUser user = (LoginUser)req.getSession().getAttribute(LOGIN_USER);
        if (user == null) {
            try {
                user = PortalUserManager.getInstance().loadUser("guest");
                user.setHasLoggedIn(false);                                
            } catch (UserNotFoundException ex) {
                log.error(ex.getMessage(), ex);
            }
            setLoginUser(req, user);
        }
        return user;
    }

    /**
     * Persists the session user through PortalUserManager unless its login name is guest, compared
     * ignoring case; save failures are only logged.
     */
    public static void saveLoginUser(HttpServletRequest req){
       LoginUser user = (LoginUser)req.getSession().getAttribute(LOGIN_USER);
       if("guest".equalsIgnoreCase(user.getLoginName())){
           return;
       }
       try {
           PortalUserManager.getInstance().saveUser(user);
       } catch (PortalException e) {
           log.error(e.getMessage(), e);
       }
   }
    
    public static void setLoginUser(HttpServletRequest req, LoginUser user){
        req.getSession().setAttribute(LOGIN_USER, user);
    }

    /**
     * Asks the container which window this request's action targets and stores the result under
     * ACTION_PORTLET_WINDOW for getActionPortlet to read later; the result is null if the lookup
     * threw.
     */
    public static PortletWindow processActionPortlet(HttpServletRequest request, HttpServletResponse response) {
        PortletContainer pc = (PortletContainer) ServicesManager.
                              getInstance().getService(PortletContainer.class);
        PortletWindow actionPortletWindow = null;
        try {
            actionPortletWindow = pc.getActionPortletWindow(request, response);
        } catch (Throwable ex) {
            log.error(ex.getMessage(), ex);
        }
        request.setAttribute(Constants.ACTION_PORTLET_WINDOW,
                             actionPortletWindow);
        return actionPortletWindow;

    }

    /**
     * Takes a fresh window from the container, binds it to the named portlet in NORMAL state and
     * VIEW mode, and stores it as this request's action window, replacing any set earlier.
     */
    public static PortletWindow createActionPortlet(HttpServletRequest request,
                                             HttpServletResponse response,
                                             String portletName) throws
            PortalException {
        PortletContainer pc = (PortletContainer) ServicesManager.
                              getInstance().getService(PortletContainer.class);
        PortletWindow actionPortletWindow = pc.getNewPortletWindow(request);
        actionPortletWindow.setPortletId(portletName);
        actionPortletWindow.setWindowState(WindowState.NORMAL);
        actionPortletWindow.setPortletMode(PortletMode.VIEW);
        request.setAttribute(Constants.ACTION_PORTLET_WINDOW,
                actionPortletWindow);
        return actionPortletWindow;
    }

    /**
     * Null is accepted and ignored, so a caller can pass the result of getActionPortlet without
     * checking it.
     */
    public static void returnPortletWindow(PortletWindow portletWindow) throws PortalException {
        if(null == portletWindow){
            return;
        }
        PortletContainer pc = (PortletContainer) ServicesManager.
                              getInstance().getService(PortletContainer.class);
        pc.returnPortletWindow(portletWindow);
    }

    public static PortletWindow getActionPortlet(HttpServletRequest request, HttpServletResponse response){
        return (PortletWindow)request.getAttribute(Constants.ACTION_PORTLET_WINDOW);
    }

    /**
     * 保存当前页和子页的页号到用户配置和cookie
     * @param request
     * @param response
     */
    public static void processPage(HttpServletRequest request, HttpServletResponse response) throws PortalException{
        try{
            // -1000 marks a missing or non-numeric parameter, after which the cookie is tried with
            // the same marker.
            int cpage = RequestUtil.getInt(request, PortalParameters.ID_USER_PAGE_KEY, -1000);
            
            //请求中没有页号时从cookie中取
            if(cpage == -1000){
                cpage = PortalManipulator.getIntFromCookie(request, PortalParameters.ID_USER_PAGE_KEY, -1000);
            }
            
            LoginUser user = PortalManipulator.getLoginUser(request);
            if(user == null){
            	return;
            }
            
            // Only values above -30 are stored, so the -1000 marker leaves the current page as it
            // is. Example: with .p=3 and a current page of 1, page 3 is set and a .p cookie of 3
            // is sent; with .p=1, nothing is written.
            if(cpage > -30 && cpage != user.getUserConfig().getCurrentPage()){
                user.getUserConfig().setCurrentPage(cpage);
                PortalManipulator.setCookie(response, PortalParameters.ID_USER_PAGE_KEY, cpage +"");
            }

            // The subpage uses -1 as its missing marker and is applied only when it is 0 or more
            // and the page has PageData; it is read after the page update, so it applies to the
            // newly chosen page.
            int spage = RequestUtil.getInt(request, PortalParameters.ID_USER_SUBPAGE_KEY, -1);
            
            if(spage == -1){
                spage = PortalManipulator.getIntFromCookie(request, PortalParameters.ID_USER_SUBPAGE_KEY, -1);
            }
            PageData pdata = user.getUserConfig().getCurrentPageData();
            
            if(spage >= 0 && pdata != null && spage != pdata.getCurrentPage()){
                pdata.setCurrentPage(spage);
                PortalManipulator.setCookie(response, PortalParameters.ID_USER_SUBPAGE_KEY, spage + "");
            }
        }catch(NumberFormatException ex){
        }
    }
    
    /**
     * 从cookie中取出整型值
     * @param request
     * @param key cookie的名字
     * @param defaultValue 如果cookie中没有值，则返回defaultValue
     * @return cookie中的整型值或defaultValue
     */
    static public int getIntFromCookie(HttpServletRequest request, String key, int defaultValue){
        // Uses the first cookie whose name equals key; if its value is not an integer,
        // defaultValue is returned and later cookies with the same name are not checked.
        int result = defaultValue;
        
        Cookie[] cookies = request.getCookies();
       
        
        
        // getCookies returns null, not an empty array, when the request carries no cookies.
        if(cookies == null){
            return result;
        }
        
        for(int i = 0; i < cookies.length; i++){
            Cookie c = cookies[i];
            if(key.equals(c.getName())){
                try{
                    result = Integer.parseInt(c.getValue());
                }catch(NumberFormatException ex){
                }
                break;
            }
        }
        
        return result;       
    }
    
    /**
     * Sets neither a path nor a max age; Cookie's default max age of -1 makes the cookie last only
     * until the browser closes.
     */
    static public void setCookie(HttpServletResponse response, String key, String value){
        response.addCookie(new Cookie(key, value));
    }
}
