package com.syvatia.newportal.cantainer;

import com.syvatia.newportal.util.PortalException;

import java.io.IOException;
import java.io.Writer;

import javax.portlet.PortletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *Porlet基本功能的方法集合。
 */
public interface PortletContainer {
	
    /**
     * 获得action上下文
     */
    public PortletWindow getActionPortletWindow( HttpServletRequest request , HttpServletResponse response) throws PortalException;
    
    /**
     * 获得基本上下文
     */
    public PortletWindow getNewPortletWindow(HttpServletRequest request) throws PortalException;
    
    /**
     * 返回上下文到池中
     */
    public void returnPortletWindow(PortletWindow portletWindow) throws PortalException;
    
    /**
     * 渲染porlet
     */
	public void renderPortlet(PortletWindow portletWindow, HttpServletRequest request, HttpServletResponse response) throws PortletException, IOException, PortletContainerException;

	/**
	 * 渲染porlet
	 */
    public void renderPortlet(PortletWindow portletWindow, HttpServletRequest request, HttpServletResponse response, Writer writer) throws PortletException, IOException, PortletContainerException;
    
    /**
     * 处理Action
     */
    public void processPortletAction(PortletWindow portletWindow, HttpServletRequest request, HttpServletResponse response) throws PortletException, IOException, PortletContainerException;

}
