/*
 * Supplies one process-wide LayoutManager whose concrete class is named by the
 * portal.layoutmanager environment parameter, with VmLayoutManager as the default, and declares
 * the rendering operations every implementation must provide. getInstance loads the class through
 * the thread's context class loader on first use and caches the created object, and later calls
 * return that cached object.
 */
package com.syvatia.newportal.layout;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.conf.PageData;
import com.syvatia.newportal.om.conf.PortletData;
import com.syvatia.newportal.util.PortalException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public abstract class LayoutManager {
    private static Category log = Category.getInstance(LayoutManager.class);

    /**
     * Stays null until an instance has been created, so every call before that repeats the lookup.
     */
    private static LayoutManager instance;

    public static LayoutManager getInstance() {
        if (instance == null) {
            String layoutManagerClassName = (Environment
                    .getInstance())
                    .getParameter("portal.layoutmanager",
                            "com.syvatia.newportal.layout.VmLayoutManager");
            Class sManagerClass = null;
            try {
                // The context class loader lets the configured name resolve to classes visible to
                // the current web application.
                sManagerClass = Thread.currentThread().getContextClassLoader()
                        .loadClass(layoutManagerClassName);
            } catch (ClassNotFoundException e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
                // Nothing is cached on this path, so a later call tries the lookup again.
                return null;
            }
            synchronized (sManagerClass) {
                try {
                    // Needs an accessible no-argument constructor; a class that does not extend
                    // LayoutManager makes this cast throw ClassCastException, which is not caught
                    // here.
                    instance = (LayoutManager) sManagerClass.newInstance();
                } catch (InstantiationException e1) {
                    log.error(e1.getMessage(), e1);
                } catch (IllegalAccessException e1) {
                    log.error(e1.getMessage(), e1);
                }
            }
        }
        // May be null when loading or instantiation failed, since those errors are only logged.
        return instance;
    }

    public abstract void showScreen(HttpServletRequest request,
            HttpServletResponse response, LoginUser loginUser)
            throws PortalException;

    public abstract void showPage(HttpServletRequest request,
            HttpServletResponse response, LoginUser loginUser)
            throws PortalException;

    public abstract void showControl(HttpServletRequest request,
            HttpServletResponse response, PortletData portletData,
            LoginUser loginUser) throws PortalException;

    public abstract void showPortlet(HttpServletRequest request,
            HttpServletResponse response, PortletWindow portletWindow)
            throws PortalException;

    public abstract void showController(HttpServletRequest request,
            HttpServletResponse response, PageData pageData,
            LoginUser loginUser) throws PortalException;
}
