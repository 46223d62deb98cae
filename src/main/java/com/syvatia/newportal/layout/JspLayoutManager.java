/*
 * Renders the whole screen by resolving a theme- and locale-specific JSP under skins/ and
 * including it into the response. The theme comes from the user's skin configuration, and servlet
 * or I/O failures are rethrown as PortalException with the original exception kept as cause.
 */
package com.syvatia.newportal.layout;

import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.conf.PageData;
import com.syvatia.newportal.om.conf.PortletData;
import com.syvatia.newportal.util.PortalException;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspLayoutManager extends LayoutManager {
    public void showScreen(HttpServletRequest request, HttpServletResponse response, LoginUser loginUser) throws PortalException {
        String strTheme = loginUser.getUserConfig().getSkin().getTheme();
        // For theme blue and locale zh_CN this yields skins/blue/defaultzh_CN.screen.jsp if that
        // file exists, else skins/blue/defaultCN.screen.jsp, else skins/blue/default.screen.jsp.
        String jspFile = LayoutUtil.getThemeFile(strTheme, loginUser.getUserLocale(), "default", ".screen.jsp");
        // Set before the include, because an included resource cannot change response headers such
        // as the content type.
        response.setContentType("text/html;charset=UTF-8");
        try {
            // The leading slash makes the dispatcher resolve the relative skins path from the web
            // application root.
            RequestDispatcher rd = request.getRequestDispatcher("/" + jspFile);
            rd.include(request, response);
        } catch (ServletException e) {
            throw new PortalException(e.getMessage(), e);
        } catch (IOException e) {
            throw new PortalException(e.getMessage(), e);
        }
    }

    public void showPage(HttpServletRequest request, HttpServletResponse response, LoginUser loginUser) throws PortalException {
    }

    public void showControl(HttpServletRequest request, HttpServletResponse response, PortletData portletData, LoginUser loginUser) throws PortalException {
    }

    public void showPortlet(HttpServletRequest request, HttpServletResponse response, PortletWindow portletWindow) throws PortalException {
    }

    public void showController(HttpServletRequest request, HttpServletResponse response, PageData pageData, LoginUser loginUser) throws PortalException {
    }
}
