/*
 * Renders portlets and runs their actions for the portal. Each entry point first checks VIEW
 * permission for the window's login name and portlet id. It then looks up the portlet application
 * by portlet name through the services manager, builds portlet request and response objects over
 * the servlet request, and calls into that application. Rendered markup is cached per session,
 * portlet id and login name, except for an active window or an extended window state. Action URLs
 * are found by parsing request parameters into a fresh window built from the login user and page
 * URL. Render failures are shown through an error JSP, and action failures are only logged.
 */
package com.syvatia.newportal.cantainer.impl;

import com.syvatia.newportal.Constants;
import com.syvatia.newportal.cache.CacheUtil;
import com.syvatia.newportal.cantainer.PortletApplicationService;
import com.syvatia.newportal.cantainer.PortletContainer;
import com.syvatia.newportal.cantainer.PortletContainerConstants;
import com.syvatia.newportal.cantainer.PortletContainerException;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.impl.pool.PortletActionObjectsWrapperFactory;
import com.syvatia.newportal.cantainer.impl.pool.PortletRenderObjectsWrapperFactory;
import com.syvatia.newportal.cantainer.impl.pool.PortletWindowWrapperFactory;
import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.cantainer.portlet.PortalRequestAttributeHelper;
import com.syvatia.newportal.cantainer.portlet.PortletApp;
import com.syvatia.newportal.cantainer.portlet.PortletManipulator;
import com.syvatia.newportal.cantainer.portlet.SessionManipulator;
import com.syvatia.newportal.cantainer.portlet.impl.PortletURLImpl;
import com.syvatia.newportal.cantainer.portlet.impl.RenderResponseImpl;
import com.syvatia.newportal.security.PermissionAction;
import com.syvatia.newportal.security.PortletAccessControllerUtil;
import com.syvatia.newportal.services.ServicesManager;
import com.syvatia.newportal.util.PortalException;
import com.syvatia.newportal.util.PortalManipulator;
import com.syvatia.newportal.util.PortalURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.log4j.Category;

public class PortletContainerImpl implements PortletContainer {
    private final static String PORTLET_WINDOW_KEY =
            "com.syvatia.newportal.cantainer.impl.PortletContainerImpl.PORTLET_WINDOW_KEY";
    private static Category log =
            Category.getInstance(PortletContainerImpl.class);
    /**
     * Each pool builds its objects with the paired factory, whose passivateObject clears an object
     * when it goes back to the pool; the second argument is the pool's idle size.
     */
    private ObjectPool portletWindowPool = new StackObjectPool(
            new PortletWindowWrapperFactory(),
            Constants.PORTLET_WINDOW_POOL_SIZE);

    private ObjectPool portletActionObjectsWrapperPool =
            new StackObjectPool(new PortletActionObjectsWrapperFactory(),
            Constants.PORTLET_ACTION_OBJECTS_POOL_SIZE);

    private ObjectPool portletRenderObjectsWrapperPool =
            new StackObjectPool(new PortletRenderObjectsWrapperFactory(),
            Constants.PORTLET_RENDER_OBJECTS_POOL_SIZE);

    public PortletContainerImpl() {
    }

    /**
     * Passes a null writer, so _renderPortlet takes response.getWriter() only when it has content
     * to write; any Throwable, Errors included, is turned into the error page instead of
     * propagating.
     */
    public void renderPortlet(PortletWindow portletWindow,
                              HttpServletRequest request,
                              HttpServletResponse response) {
        try {
            _renderPortlet(portletWindow, request, response, null);
        } catch (Throwable e) {
            doException(request, response, e, portletWindow.getPortletId());
        }
    }

    /**
     * Markup goes to the given writer, but on failure the error page is still included into the
     * servlet response, not into out.
     */
    public void renderPortlet(PortletWindow portletWindow,
                              HttpServletRequest request,
                              HttpServletResponse response, Writer out) {
        try {
            _renderPortlet(portletWindow, request, response, out);
        } catch (Throwable e) {
            doException(request, response, e, portletWindow.getPortletId());
        }
    }

    /**
     * Puts the portlet id and the full stack trace text into the request as PORTLETID and ERROR,
     * then includes /portlet_error.jsp; include failures are only logged, and an
     * IllegalStateException anywhere in the block is logged and swallowed, so callers do not see
     * those.
     */
    public void doException(HttpServletRequest request,
                            HttpServletResponse response, Throwable e,
                            String portletId) {
        try {
            log.error(e.getMessage(), e);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The trace is printed and read back with the platform default charset on both sides,
            // so the text stays consistent.
            e.printStackTrace(new PrintStream(bos));
            try {
                request.setAttribute("PORTLETID", portletId);
                request.setAttribute("ERROR", bos.toString());
                request.getRequestDispatcher("/portlet_error.jsp").include(
                        request, response);
            } catch (ServletException ex) {
                log.error(ex.getMessage(), ex);
            } catch (IOException ex) {
                log.error(ex.getMessage(), ex);
            }
        } catch (IllegalStateException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Either includes the no-privileges page, serves cached markup, or renders the portlet, then
     * writes the markup and updates the cache; a missing portlet raises PortletContainerException,
     * and IOException from writing propagates.
     */
    public void _renderPortlet(PortletWindow portletWindow,
                               HttpServletRequest request,
                               HttpServletResponse response, Writer out)
            throws PortletException, IOException, PortletContainerException {
        // Without VIEW permission the no-privileges page replaces the portlet output and nothing
        // is cached; a ServletException from that include is wrapped so callers see one exception
        // type.
        if (!checkPermission(portletWindow.getLoginName(), portletWindow.
                getPortletId())) {
            try {
                request.getRequestDispatcher("/noprivileges.jsp").include(
                        request, response);
                return;
            } catch (ServletException ex) {
                throw new PortletContainerException(ex.getMessage(), ex);
            }
        }
        String portletName = portletWindow.getPortletName();
        String portletId = portletWindow.getPortletId();
        PortletApplicationService pas = (PortletApplicationService)
                ServicesManager.getInstance().
                getService(PortletApplicationService.class);

        PortletApp portletApp = pas.getPortletApp(portletName);
        if (portletApp == null) { // there isn't the portlet.
            throw new PortletContainerException("portlet '" + portletName +
                                                "' not found!");
        }
        // getSession() creates a session when none exists, so the cache key always has a session
        // id.
        String sessionid = request.getSession().getId();
        // -1 means cache for the default time, a positive value is seconds, and 0 or any other
        // negative value disables caching.
        long cacheTime = portletWindow.getPortletEntity().getCache();
        boolean isActive = portletWindow.isActivePortlet();
        String content_str = null;
        // The key joins the three strings directly, e.g. session "S1", portlet "p7" and login
        // "bob" give "S1p7bob", so each user session caches each portlet separately.
        String cacheid =
                sessionid + portletId + portletWindow.getLoginName();
        // Cached markup is read only when caching is on and the window is not active, so an active
        // window is always rendered again.
        if (cacheTime == -1L || cacheTime > 0L) {
            if (!isActive) { //未激活的情况从缓存取PORTLET内容
                content_str = (String) CacheUtil.get(
                        PortletContainerConstants.PORTLET_CACHE_REGION, cacheid);
            }
        }
        WindowState extWindowState = portletWindow.getExtWindowState();
        if (content_str == null) {
            RenderRequest renderRequest =
                    PortletManipulator.getRenderRequest(portletWindow,
                    request, SessionManipulator.getPortalSession(request.
                    getSession(), portletWindow.getPortletId()));
            RenderResponse renderResponse =
                    PortletManipulator.getRenderResponse(
                    portletWindow, request, response);
            renderRequest.setAttribute("EWindowState",
                                       extWindowState);
            // The render request must also implement HttpServletRequest, or this cast throws
            // ClassCastException; the helper calls then store the render request, response and
            // portlet config on it.
            HttpServletRequest req = (HttpServletRequest) renderRequest;
            PortalRequestAttributeHelper.setRenderRequest(req, renderRequest);
            PortalRequestAttributeHelper.setRenderResponse(req, renderResponse);
            PortalRequestAttributeHelper.setPortletConfig(req,
                    portletApp.getPortletConfig());
            renderRequest.setAttribute("javax.portlet.userinfo",
                                       portletWindow.getUserInfo());
            portletApp.render(renderRequest, renderResponse);
            // A null buffer ends the call with nothing written and the cache left as it was.
            content_str = ((RenderResponseImpl) renderResponse).
                    getPortletContent("utf-8");
            if (content_str == null) {
                log.error("portlet content is null!!!!");
                return;
            }
        }

        // A PNULL window writes only non-empty markup and returns before the cache step, so its
        // output is neither stored nor removed.
        if (EWindowState.PNULL.equals(extWindowState)) {
            if (content_str != null && content_str.length() > 0) {
                if (out == null) {
                    out = response.getWriter();
                }
                out.write(content_str);
            }
            return;
        }
        if (out == null) {
            out = response.getWriter();
        }
        out.write(content_str);
        // This step also runs on a cache hit, so content read from the cache is put again with a
        // new lifetime when there is no extended state.
        if (extWindowState != null) { // 扩展的窗口状态不做缓存
            CacheUtil.remove(PortletContainerConstants.PORTLET_CACHE_REGION, cacheid);
        } else { // 普通窗口状态做缓存
            // -1 passes Constants.PORTLET_DEFAULT_CACHE_TIME as is, while a positive value is
            // multiplied by 1000, e.g. 60 becomes 60000; 0 stores nothing.
            if (cacheTime == -1L) {
                CacheUtil.put(PortletContainerConstants.PORTLET_CACHE_REGION, cacheid,
                              content_str,
                              Constants.PORTLET_DEFAULT_CACHE_TIME);
            } else if (cacheTime > 0L) {
                CacheUtil.put(PortletContainerConstants.PORTLET_CACHE_REGION, cacheid,
                              content_str, cacheTime * 1000L);
            }
        }
    }

    /**
     * Runs the portlet's action phase; unlike rendering, a permission failure returns silently
     * with no output, and all other failures propagate to the caller.
     */
    public void processPortletAction(PortletWindow portletWindow,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
            throws PortletException, IOException, PortletContainerException {

        if (!checkPermission(portletWindow.getLoginName(), portletWindow.
                             getPortletId())) {
            return;
        }
        String portletName = portletWindow.getPortletName();
        PortletApplicationService pas = (PortletApplicationService)
                ServicesManager.getInstance().
                getService(PortletApplicationService.class);

        PortletApp portletApp = pas.getPortletApp(portletName);
        if (portletApp == null) { // there isn't the portlet.
            throw new PortletContainerException("portlet '" + portletName +
                                                "' not found!");
        }
        // The portlet session is scoped to this window's portlet id inside the HTTP session, the
        // same scoping used for render requests.
        PortletSession session =
                SessionManipulator.getPortalSession(request.getSession(),
                portletWindow.getPortletId());
        ActionRequest actionRequest = PortletManipulator.getActionRequest(
                portletWindow, request, session);
        ActionResponse actionResponse = PortletManipulator.getActionResponse(
                portletWindow, request, response);
        actionRequest.setAttribute("javax.portlet.userinfo",
                                   portletWindow.getUserInfo());
        portletApp.processAction(actionRequest, actionResponse);
    }

    /**
     * Builds a window for the current user and page, lets the request parameters fill in the
     * target portlet, and runs the action when the URL type is an action; the returned window is
     * what the portal renders next.
     */
    public PortletWindow getActionPortletWindow(HttpServletRequest request, HttpServletResponse response) throws
        PortalException {
        PortletWindow portletWindow = getNewPortletWindow(request);
        PortletWindow result = PortletURLImpl.parseParameter(portletWindow, request);
        // A null parse result is returned as is and no action runs.
        if (result != null) {
            if (result.getUrlType() == PortletURLImpl.ACTION_TYPE_URL) {
                // execute the action
                try {
                    // Every failure of the action is logged and swallowed, so the page can still
                    // render after a failed action.
                    processPortletAction(result, request, response);
                } catch (PortletException ex1) {
                    log.error(ex1.getMessage(), ex1);
                } catch (IOException ex1) {
                    log.error(ex1.getMessage(), ex1);
                } catch (PortletContainerException ex1) {
                    log.error(ex1.getMessage(), ex1);
                } catch (Throwable ex1) {
                    log.error(ex1.getMessage(), ex1);
                }
            } else if (result.getUrlType() == PortletURLImpl.RENDER_TYPE_URL) {
                // nothing to do for render urls
            }
        }
        return result;
    }

    /**
     * The window carries only the page link, login name and user info here; portlet identity and
     * URL type come later from PortletURLImpl.parseParameter.
     */
    public PortletWindow getNewPortletWindow(HttpServletRequest request) throws
            PortalException {
        PortletWindow portletWindow = new PortletWindow();
        PortalURL url = PortalManipulator.getPortalURL(request);
        portletWindow.setThisPageLink(url.toString());
        portletWindow.setLoginName(PortalManipulator.getLoginUser(request).
                                   getLoginName());
        portletWindow.setUserInfo(PortalManipulator.getLoginUser(request).getUserInfo());
        return portletWindow;
    }

    public void returnPortletWindow(PortletWindow portletWindow) throws PortalException {
    }

    /**
     * channelId is the portlet id at every call in this class. PermissionAction.VIEW is passed
     * through to the access controller as is.
     */
    public static boolean checkPermission(String loginName,
                                          String channelId) {
        // True lets rendering or the action go ahead; false makes rendering include
        // /noprivileges.jsp and makes an action return without output.
        return PortletAccessControllerUtil.checkPermission(loginName,
                channelId, PermissionAction.VIEW);
    }
}
