package com.syvatia.newportal.util;

/**
 * <p>Title: Portal</p>
 * <p>Description:
 * Define all parameters that used in session or request parameter,
 * Such as ".action"(ID_PORTAL_ACTION_KEY), ".cp"(ID_CONTROLLER_PORTLET_KEY)</p>
 */
public class PortalParameters {
    public final static String ID_CONTROLLER_PORTLET_KEY = ".cp";
    public final static String ID_PORTLET_ACTION_KEY = ".pa";
    public final static String ID_PORTAL_ACTION_KEY = ".action";
    /**
     * These names are also cookie names, so renaming them orphans page cookies already stored in
     * browsers.
     */
    public final static String ID_USER_PAGE_KEY = ".p";
    public final static String ID_USER_SUBPAGE_KEY = ".sp";
    //put to extended properties of windowState when do extra action for portlet
    public final static String EXT_WINDOW_STATE_PORTLET_NAME_KEY = ".pname";
    public final static String EXT_WINDOW_STATE_PORTLET_ID_KEY = ".pid";    
}
