/*
 * Wraps a servlet response for one portlet. Properties become HTTP response headers, and encodeURL
 * prefixes paths with the portal context path and, for packages other than "/", the deployment
 * directory and the package name. Like the request, instances are reused: fillPortletResponse
 * binds a window, request and response, and emptyPortletResponse swaps in an empty placeholder and
 * clears the fields.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletContainerConstants;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.impl.pool.EmptyResponse;
import com.syvatia.newportal.cantainer.portlet.PortletIdentifier;

import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Category;

/**
 * Portlet响应的实现，包装底层的HttpServletResponse。
 * 属性以响应头的形式写入底层响应。
 * 
 */
public class PortletResponseImpl
    extends HttpServletResponseWrapper
    implements PortletResponse {
    private static Category log = Category.getInstance(PortletResponseImpl.class);

    protected PortletWindow _portletWindow;
    protected HttpServletRequest _request;
    /**
     * The same object the wrapper delegates to; the property methods write headers through it
     * directly.
     */
    protected HttpServletResponse _response;

    public PortletResponseImpl(
        PortletWindow portletWindow,
        HttpServletRequest request,
        HttpServletResponse response) {
        super(response);
        this._portletWindow = portletWindow;
        this._request = request;
        this._response = response;
    }
    
    public PortletResponseImpl(HttpServletResponse response) {
        // Leaves the window and request null, so encodeURL needs fillPortletResponse first.
        super(response);
    }
    
    public void fillPortletResponse(PortletWindow portletWindow,
                                    HttpServletRequest request,
                                    HttpServletResponse response) {
        super.setResponse(response);
        this._portletWindow = portletWindow;
        this._request = request;
        this._response = response;
    }
    
    public void emptyPortletResponse() {
        // A placeholder is used because HttpServletResponseWrapper rejects a null response.
        super.setResponse(EmptyResponse.EMPTY_RESPONSE);
        this._portletWindow = null;
        this._request = null;
        this._response = null;
    }
    
    /**
     * 以响应头的形式增加一个属性值。
     * 
     * @see javax.portlet.PortletResponse#addProperty(java.lang.String,
     *      java.lang.String)
     */
    public void addProperty(String key, String value) {
        // addHeader keeps earlier values under the same name, so repeated calls send several
        // headers.
        this._response.addHeader(key, value);
        return;
    }

    /**
     * 以响应头的形式设置一个属性值，替换已有的同名值。
     * 
     * @see javax.portlet.PortletResponse#setProperty(java.lang.String,
     *      java.lang.String)
     */
    public void setProperty(String key, String value) {
        this._response.setHeader(key, value);
        return;
    }
    
    /**
     * 在路径前加上上下文路径，包名不是"/"时还加上Portlet应用的路径
     */
    public String encodeURL(String path){
        PortletIdentifier portletId =
          PortletIdentifier.createFromFullName(_portletWindow.getPortletName());
        // The package is parsed per call with the same rule as PortletRequestImpl.getContextPath,
        // so encoded URLs match the context path the portlet sees.
        String packageName = portletId.getPackageName();
        String result = null;
        if (!"/".equals(packageName)) {
            // Context "/p", package "news" and path "/a.jsp" give "/p", then DEPLOY_DIR, then
            // "/news/a.jsp".
            result = _request.getContextPath() + PortletContainerConstants.DEPLOY_DIR + "/" +
            packageName + path;
          } else {
            // The root package gets only the context path; no separator is inserted before path.
            result = _request.getContextPath() + path;
          }

        if(result == null)
            return null;
        
        // Context "" with a path starting "//" gives "//...", which is trimmed to one leading
        // slash.
        if (result.startsWith("//")) {
          return result.substring(1);
        }else if(result.startsWith("///")){
          return result.substring(2);       
        }else {
            return result;
        }
    }
    
}
