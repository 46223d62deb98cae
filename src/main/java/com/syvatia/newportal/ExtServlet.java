/*
 * Maps the servlet path of an extended portal URL to a custom window state and hands the request
 * to the shared Servlet.process pipeline. That pipeline then treats the request as a standalone
 * portlet window rather than a normal page. A PortalException from processing is rendered through
 * Servlet.doException under the id PortalServer.
 */
package com.syvatia.newportal;

import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.util.PortalException;

import java.io.IOException;

import javax.portlet.WindowState;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * 按请求路径设置扩展窗口状态的门户servlet
 */

public class ExtServlet extends HttpServlet {
    private static Category log = Category.getInstance(ExtServlet.class);
 
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST share one path, so both kinds of request get the same window-state mapping.
        doPost(request, response);

    }


    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	WindowState extWindowState = null;
    	String spath = request.getServletPath();
    	// print.portal and test.portal reuse ALONE. Any other path leaves the state null, which
    	// process handles like an ordinary page request.
    	if ("/pnull.portal".equals(spath)){
    		extWindowState = EWindowState.PNULL;
    	}else if("/detach.portal".equals(spath)){
    		extWindowState = EWindowState.DETACH;
    	}else if("/alone.portal".equals(spath)){
    		extWindowState = EWindowState.ALONE;
    	}else if("/print.portal".equals(spath)){
    		extWindowState = EWindowState.ALONE;
    	}else if("/test.portal".equals(spath)){
    		extWindowState = EWindowState.ALONE;
    	}
        try {
			Servlet.process(request,response,extWindowState);
        } catch (PortalException e) {
            Servlet.doException(request, response, e, "PortalServer");
        }
    }
}
