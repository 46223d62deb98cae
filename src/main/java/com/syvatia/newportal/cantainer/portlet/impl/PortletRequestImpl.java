/*
 * Presents the servlet request of a portal page to one portlet as a PortletRequest. Attributes and
 * parameters are read first from maps supplied per portlet, falling back to the wrapped
 * HttpServletRequest. Headers, locale, user and server data come straight from that request, while
 * mode, window state and content type come from the PortletWindow. Instances are reused:
 * fillPortletRequest binds a window, request, maps and session, and emptyPortletRequest detaches
 * them and points the wrapper at an empty placeholder. Most methods therefore work only after
 * fillPortletRequest or the full constructor.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletApplicationService;
import com.syvatia.newportal.cantainer.PortletContainerConstants;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.impl.pool.EmptyRequest;
import com.syvatia.newportal.cantainer.portlet.PortletIdentifier;
import com.syvatia.newportal.cantainer.portlet.PortletManipulator;
import com.syvatia.newportal.services.ServicesManager;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.ValidatorException;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Category;

/**
 * Portlet请求的实现，包装底层的HttpServletRequest。
 * 请求属性和Portlet参数由Portlet自己的Map提供，其余信息取自底层请求。
 *
 */

public class PortletRequestImpl
	extends HttpServletRequestWrapper
	implements PortletRequest {
    private static Category log = Category.getInstance(PortletRequestImpl.class);

	/**
	 * The same object the wrapper delegates to, kept as a field so methods can call it directly.
	 * It is null after emptyPortletRequest.
	 */
	protected HttpServletRequest _request;
	protected PortletWindow _portletWindow;
    /**
     * Per-portlet attribute map. setAttribute, getAttribute and removeAttribute use it directly,
     * so it must be non-null while the request is bound.
     */
    protected Map _attributes;
    /**
     * Maps a name to String[]. It is consulted before the servlet request's parameters in
     * getParameter and getParameterValues.
     */
    protected Map _parameters;
    protected PortletSession _portletSession;

	public PortletRequestImpl(HttpServletRequest request) {
		// Only the wrapper delegate is set. The window, maps and session stay null until
		// fillPortletRequest runs.
		super(request);
	}

	public PortletRequestImpl(
			PortletWindow portletWindow,
			HttpServletRequest request,
            Map attributes,
            Map parameters,
            PortletSession session) {
		super(request);
		this._portletWindow = portletWindow;
		this._request = request;
        this._attributes = attributes;
        this._parameters = parameters;
        this._portletSession = session;
	}

    public void fillPortletRequest(PortletWindow portletWindow,
                                   HttpServletRequest request,
                                   Map attributes,
                                   Map parameters,
                                   PortletSession session) {
        // Both the wrapper's delegate and _request are replaced, so inherited methods and the
        // overrides here read the same request.
        super.setRequest(request);
        this._request = request;
        this._portletWindow = portletWindow;
        this._attributes = attributes;
        this._parameters = parameters;
        this._portletSession = session;
    }

    public void emptyPortletRequest() {
        // HttpServletRequestWrapper rejects a null request, so a placeholder stands in. The fields
        // are cleared so a reused instance holds no reference to the finished request, window,
        // maps or session.
        super.setRequest(EmptyRequest.EMPTY_REQUEST);
        this._request = null;
        this._portletWindow = null;
        this._attributes = null;
        this._parameters = null;
        this._portletSession = null;
    }
	    
    /**
	 * 总是允许任何窗口状态。
	 *
	 * @see javax.portlet.PortletRequest#isWindowStateAllowed(javax.portlet.WindowState)
	 */
	public boolean isWindowStateAllowed(WindowState state) {
		return true;
	}

	/**
	 * 总是允许任何显示模式。
	 * 
	 * @see javax.portlet.PortletRequest#isPortletModeAllowed(javax.portlet.PortletMode)
	 */
	public boolean isPortletModeAllowed(PortletMode mode) {
		return true;
	}

	/**
	 * 得到当前Portal请求时，调用当前方法的显示模式
	 * 
	 * 
	 * @see javax.portlet.PortletRequest#getPortletMode()
	 */
	public PortletMode getPortletMode() {
		return _portletWindow.getPortletMode();
	}

	/**
	 * 得到当前Portal请求时，调用当前方法的窗口状态
	 * 
	 * @see javax.portlet.PortletRequest#getWindowState()
	 */
	public WindowState getWindowState() {
		return _portletWindow.getWindowState();
	}

	/**
	 * 得到当前用户的偏好设置；获取失败时记录错误并返回null。
	 * 
	 * 
	 * @see javax.portlet.PortletRequest#getPreferences()
	 */
	public PortletPreferences getPreferences() {
		Exception cause = null;
		try {
			// Every checked failure turns into a null return, so callers must check for null. The
			// cause is logged with the error below.
			return PortletManipulator.getUserPreferences(this._portletWindow,
					this._request);
		} catch (ValidatorException e) {
			cause = e;
		} catch (UnsupportedOperationException e) {
			cause = e;
		} catch (IOException e) {
			cause = e;
		} catch (PortletException e) {
			cause = e;
		}
		log.error("PortletPreferences is null!", cause);
		return null;
	}

	/**
	 * 返回当前PortletSession。
	 * 
	 * @see javax.portlet.PortletRequest#getPortletSession()
	 */
	public PortletSession getPortletSession() {
		return this._portletSession;
	}

	/**
	 * 返回当前PortletSession，参数create不起作用。
	 * 
	 * @see javax.portlet.PortletRequest#getPortletSession(boolean)
	 */
	public PortletSession getPortletSession(boolean create) {
		return this._portletSession;
	}

	/**
	 * 返回底层请求中指定名称的头信息，不存在时返回null。
	 * 
	 * @see javax.portlet.PortletRequest#getProperty(java.lang.String)
	 */
	public String getProperty(String name) {
		return this._request.getHeader(name);
	}

	/**
	 * 返回底层请求中指定名称的所有头信息值。
	 * 
	 * @see javax.portlet.PortletRequest#getProperties(java.lang.String)
	 */
	public Enumeration getProperties(String name) {
		return this._request.getHeaders(name);
	}

	/**
	 * 返回底层请求中所有头信息的名称。
	 * 
	 * @see javax.portlet.PortletRequest#getPropertyNames()
	 */
	public Enumeration getPropertyNames() {
		return this._request.getHeaderNames();
	}

	/**
	 * 从PortletApplicationService得到Portal上下文。
	 * 
	 * @see javax.portlet.PortletRequest#getPortalContext()
	 */
	public PortalContext getPortalContext() {
		// Looked up through the service registry on every call; the result is not cached.
		return ((PortletApplicationService) ServicesManager.getInstance()
				.getService(PortletApplicationService.class))
				.getPortalContext();
	}

	/** 
	 * 得到当前Portlet响应实例的内容类型
	 * @see javax.portlet.PortletRequest#getResponseContentType()
	 */
	public String getResponseContentType() {
		return _portletWindow.getResponseContentType();
	}

    /** 
     * 返回Portlet应用所支持的内容类型。
     * 
     * @see javax.portlet.PortletRequest#getResponseContentTypes()
     */
      
    public Enumeration getResponseContentTypes() {
      // Taken from the portlet application, while getResponseContentType above reads the window.
      return _portletWindow.getPortletApp().getResponseContentTypes();
    }

    /**
     * These getters call the _request field rather than the wrapper delegate. While the request is
     * bound, both are the same object.
     */
    public String getMethod() {
        return this._request.getMethod();
    }

    public Locale getLocale() {
        return this._request.getLocale();
    }

    public boolean isSecure() {
        return this._request.isSecure();
    }

    public String getAuthType() {
        return this._request.getAuthType();
    }

    /**
     * 包名不是"/"时，在上下文路径后加上Portlet应用的路径
     */
    public String getContextPath() {
        // The package is parsed from the window's portlet name on every call.
        PortletIdentifier p=PortletIdentifier.createFromFullName(_portletWindow.getPortletName());
        // Only the exact package "/" yields the plain context path. Any other package adds the
        // deployment directory and the package name.
        String packageName = p.getPackageName();
        if (!"/".equals(packageName)) {
            // Package "news" with context "/p" gives "/p/portletapps/news".
            return _request.getContextPath() + PortletContainerConstants.DEPLOY_DIR + "/" +
            packageName;
        }
        return _request.getContextPath();
    }

    public Enumeration getLocales() {
        return this._request.getLocales();
    }

    public String getRemoteUser() {
        return this._request.getRemoteUser();
    }

    public String getScheme() {
        return this._request.getScheme();
    }

    public String getServerName() {
        return this._request.getServerName();
    }

    public int getServerPort() {
        return this._request.getServerPort();
    }

    public Principal getUserPrincipal() {
        return this._request.getUserPrincipal();
    }

    public boolean isUserInRole(String role) {
        return this._request.isUserInRole(role);
    }

    public String _getParameter(String name) {
        // 先取Portlet自己的参数，没有时再取底层请求的参数
        String values[] = (String[]) _parameters.get(name);
        // An empty array in the portlet map counts as absent and falls through to the servlet
        // request.
        if (values != null && values.length > 0)
            return values[0];
        return this._request.getParameter(name);
    }

    public String getParameter(String name) {
        return _getParameter(name);
    }

    public Map getParameterMap() {
        // The map and the names come only from the servlet request, so portlet parameters supplied
        // in _parameters do not appear in them.
        return this._request.getParameterMap();
    }

    public Enumeration getParameterNames() {
        return this._request.getParameterNames();
    }

    public String[] getParameterValues(String name) {
        // Portlet parameters take precedence, as in _getParameter.
        String values[] = (String[]) _parameters.get(name);
        if (values != null && values.length > 0)
            return values;
        // Read through the servlet request's parameter map, so the result is the array held there
        // for the name, or null.
        return (String[])this._request.getParameterMap().get(name);
    }

	/** 
	 * 返回底层会话ID后附加"/"和Portlet ID，使每个Portlet得到各自的会话ID。
	 * 
	 * @see javax.portlet.PortletRequest#getRequestedSessionId()
	 */
	public String getRequestedSessionId() {
        // Session "ABC" and portlet id "p1" give "ABC/p1". HttpServletRequest.getSession() creates
        // a servlet session if none exists yet.
        return this._request.getSession().getId()+"/"+this._portletWindow.getPortletId();
	}

	/** 
	 * 用于校验当前请求会话ID是否有效
	 * 
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdValid()
	 * @see javax.portlet.PortletRequest#isRequestedSessionIdValid()
	 */
	public boolean isRequestedSessionIdValid() {
		// Checks the servlet session id only, not the suffixed id returned by
		// getRequestedSessionId.
		return this._request.isRequestedSessionIdValid();
	}

	

    /**
     * @see javax.portlet.PortletRequest#setAttribute(java.lang.String, java.lang.Object)
     */
    public void setAttribute(String name, Object value) {
        // Null names and values are ignored, so setting a null value does not remove an existing
        // attribute; removeAttribute does that.
        if(name == null || value == null) return;
        _attributes.put(name, value);
    }

    /**
     * @see javax.portlet.PortletRequest#removeAttribute(java.lang.String)
     */
    public void removeAttribute(String name) {
        // Only the portlet map is changed. A servlet request attribute with the same name becomes
        // visible again through getAttribute.
        _attributes.remove(name);
    }


    /**
     * @see javax.portlet.PortletRequest#getAttribute(java.lang.String)
     */
    public Object getAttribute(String name) {
        // The portlet's own map first, then the wrapped servlet request (e.g. the include
        // attributes the servlet container sets for a JSP of the root package).
        Object o = _attributes.get(name);
        return o != null ? o : this._request.getAttribute(name);
    }

    /**
     * 返回Attribute集合
     * @see javax.portlet.PortletRequest#getAttributeNames()
     */
    public Enumeration getAttributeNames() {
        // Lists only the portlet map's names, not the servlet request attributes that getAttribute
        // can also return.
        final Iterator iter = _attributes.keySet().iterator();
        return new Enumeration(){
              public boolean hasMoreElements() { 
                return iter.hasNext(); 
              } 
              public Object nextElement() { 
                return iter.next(); 
              } 
       }; 
    }

}
