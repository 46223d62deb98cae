/*
 * Gives a portlet application its PortletContext. Resources, MIME types, logging and request
 * dispatching are delegated to the servlet context of the wrapped PortletApp. Init parameters come
 * from that application's portlet config. Attributes are kept in a private table held by this
 * object. A dispatcher from getRequestDispatcher stores only the path: the servlet
 * RequestDispatcher is looked up on each include, and the request attribute "EWindowState" chooses
 * between forward and include.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.cantainer.portlet.PortletApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Portlet上下文的实现，封装的功能包括：从PortletApp得到应用配置参数、资源、输出Log、
 * Portal服务器信息、上下文属性等等。
 * 
 */
public class PortletContextImpl implements PortletContext {
	static Category log = Category.getInstance(PortletContextImpl.class);

	/**
	 * Source of the servlet context, portlet config, path and names that most methods here read.
	 * It is set only in the constructor.
	 */
	private PortletApp _portletApp;
    
    /**
     * Attributes live only in this object, not in the servlet context. Hashtable rejects null
     * names and values, so setAttribute with a null value removes the entry instead.
     */
    private Hashtable attributes = new Hashtable();

	/**
	 * A non-static inner class, so each dispatcher reads the enclosing context's _portletApp when
	 * include runs rather than when the dispatcher is created.
	 */
	public class PortletRequestDispatcherImpl implements
			PortletRequestDispatcher {

		protected String path;

		public PortletRequestDispatcherImpl(String path) {
			this.path = path;
		}

		/**
         * 通过Portlet应用的ServletContext把请求交给path对应的JSP或Servlet。
         * 请求属性"EWindowState"为PNULL时使用forward，否则使用include。
         * 
         * @throws PortletException
         * @throws IOException
         */
        public void include(
            RenderRequest request,
            RenderResponse response)
            throws PortletException, IOException {

            // The path is resolved against the portlet application's servlet context, so it is
            // relative to that application's root, not to the portal's own web context.
            RequestDispatcher rd =
                _portletApp
                    .getServletContext()
                    .getRequestDispatcher(path);
            // When the attribute is absent, estate is null and PNULL.equals(null) is false, so a
            // missing attribute leads to include.
            WindowState estate = 
                    (WindowState) request.getAttribute("EWindowState");
                    
                boolean ispnull = false;
                if(EWindowState.PNULL.equals(estate)){
                    ispnull = true;
                }
                try {
                    // Both branches cast the portlet objects, so the request and response passed
                    // in must also be HttpServletRequest and HttpServletResponse instances.
                    if(ispnull){
                        // Under the servlet rules, forward hands the whole response to the target
                        // and needs a response that is not yet committed. Include writes into the
                        // current response, so output around the portlet is kept.
                        rd.forward(
                                    (HttpServletRequest) request,
                                    (HttpServletResponse) response);                        
                    }else{                        
                        rd.include(
                                (HttpServletRequest) request,
                                (HttpServletResponse) response);
                    }
                } catch (ServletException ex) {
                    // ServletException is wrapped, with its cause, into the PortletException the
                    // portlet API expects. An IOException from the target passes through
                    // unchanged.
                    throw new PortletException(ex.getMessage(),ex);
                }
 
		}

	}

	/**
	 * Constructor by portlet application
	 */
	public PortletContextImpl(PortletApp app) {
		this._portletApp = app;
	}

    /**
     * @see javax.portlet.PortletContext#getServerInfo()
     */
    public String getServerInfo() {
        // Built from the two version methods, so the string ends in "3.0" while they return 3 and
        // 0. Changing either of them changes this text too.
        return "Syvatia Portal "+getMajorVersion()+"."+getMinorVersion();
    }
    

	/**
	 * @see javax.portlet.PortletContext#getRequestDispatcher(java.lang.String)
	 */
	public PortletRequestDispatcher getRequestDispatcher(String path) {
		// A new dispatcher is made on every call. No servlet lookup happens until include runs.
		return new PortletRequestDispatcherImpl(path);
	}

	/**
	 * @see javax.portlet.PortletContext#getNamedDispatcher(java.lang.String)
	 */
	public PortletRequestDispatcher getNamedDispatcher(String name) {
		return null;
	}

	/**
	 * @see javax.portlet.PortletContext#getResourceAsStream(java.lang.String)
	 */
	public InputStream getResourceAsStream(String path) {
		return _portletApp.getServletContext().getResourceAsStream(path);
	}

	/**
	 * 用户得到这个Server所支持的Portlet API的最高主版本号。
	 * 
	 * @see javax.portlet.PortletContext#getMajorVersion()
	 */
	public int getMajorVersion() {
		return 3;
	}

	/**
	 * 这个方法用户得到这个Server所支持的Portlet API的指定最高主版本下的次版本号。
	 * 
	 * @see javax.portlet.PortletContext#getMinorVersion()
	 */
	public int getMinorVersion() {
		return 0;
	}

	/**
	 * @see javax.portlet.PortletContext#getMimeType(java.lang.String)
	 */
	public String getMimeType(String file) {
		return _portletApp.getServletContext().getMimeType(file);
	}

	/**
	 * 在给定路径前加上Portlet应用的路径，作为这个文件的路径地址返回。
	 * 
	 * @see javax.portlet.PortletContext#getRealPath(java.lang.String)
	 */
	public String getRealPath(String path) {
	    
	    // Plain concatenation: app path "/apps/news" and path "img/a.gif" give
	    // "/apps/news/img/a.gif". A leading slash in path yields a double slash.
	    return _portletApp.getPath()+"/"+path;
	}

	/**
	 * 得到在Portlet上下文中，和上下文路径匹配的文件集合。路径必须指定开始于Portlet上下
	 * 文跟目录下匹配文件，返回的路径以"/"开始；代表一个子目录时，以"/"结束。
	 * 
	 * <br>
	 * 只有Portlet在Portlet上下文中有无限访问权限的那些资源才可以列出。例如：
	 * getResourcePaths(&quot;/WEB-INF/&quot;)将返回到/WEB-INF/web.xml和/WEB-INF/lib/ and /WEB-INF/classes/的。
	 * <br>
	 * 若不存在这样的资源，就返回null。
	 * 
	 * @see javax.portlet.PortletContext#getResourcePaths(java.lang.String)
	 * @param path
	 * @return Set java.lang.String
	 */
	public Set getResourcePaths(String path) {
		return _portletApp.getServletContext().getResourcePaths(path);
	}

	/**
	 * 从Portlet应用的ServletContext得到指向给定路径资源的URL。
	 * 
	 * @throws MalformedURLException
	 * @see javax.portlet.PortletContext#getResource(java.lang.String)
	 */
	public URL getResource(String path) throws MalformedURLException {
		return _portletApp.getServletContext().getResource(path);
	}

	/**
	 * 按名得到这个上下文中保存的属性对象。
	 * 
	 * @see javax.portlet.PortletContext#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String name) {
		// Reads only this object's table, so attributes set directly on the servlet context are
		// not visible here.
		return attributes.get(name);
	}

	/**
	 * 这个接口得到这个上下文中保存的属性名枚举。
	 * 
	 * 
	 * @see javax.portlet.PortletContext#getAttributeNames()
	 */
	public Enumeration getAttributeNames() {
		// Enumerates the names in the table's own order, which is unspecified.
		return attributes.keys();
	}

	/**
	 * 按名从Portlet配置得到初始参数。
	 * 
	 * 
	 * @see javax.portlet.PortletContext#getInitParameter(java.lang.String)
	 */
	public String getInitParameter(String name) {
		// Init parameters come from the portlet config, not from the servlet context's init
		// parameters.
		return _portletApp.getPortletConfig().getInitParameter(name);
	}

	/**
	 * 从Portlet配置得到初始参数名的枚举。
	 * 
	 * 
	 * @see javax.portlet.PortletContext#getInitParameterNames()
	 */
	public Enumeration getInitParameterNames() {
		return _portletApp.getPortletConfig().getInitParameterNames();
	}

	/**
	 * 把一条消息写到Portlet容器的所用的Servlet日志文件中。
	 * 
	 * @see javax.portlet.PortletContext#log(java.lang.String)
	 */
	public void log(String msg) {
		// Goes to the servlet context log, not to the log4j category of this class.
		_portletApp.getServletContext().log(msg);
	}

	/**
	 * @see javax.portlet.PortletContext#log(java.lang.String,
	 *      java.lang.Throwable)
	 */
	public void log(String message, Throwable throwable) {
		_portletApp.getServletContext().log(message, throwable);
	}

	/**
	 * 删除这个上下文中保存的属性。
	 * 
	 * 
	 * @see javax.portlet.PortletContext#removeAttribute(java.lang.String)
	 */
	public void removeAttribute(String name) {
		// Removing an absent name does nothing. Hashtable throws NullPointerException for a null
		// name.
		attributes.remove(name);
	}

	/**
	 * 在这个上下文中设置一个属性对象。
	 * 
	 * @see javax.portlet.PortletContext#setAttribute(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setAttribute(String name, Object object) {
		if (object == null) {
			attributes.remove(name);
			return;
		}
		// put replaces any earlier value stored under the same name.
		attributes.put(name, object);
	}

	public String getPortletContextName() {
		// The two names are joined with no separator: package "news" and portlet "weather" give
		// "newsweather".
		return _portletApp.getPackageName() + _portletApp.getPortletName();
	}
}
