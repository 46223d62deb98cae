/*
 * Adapts a portlet application to the ServletContext interface so servlet and JSP code can run
 * against it. Version, init parameters, attributes, real paths, server info and the context name
 * are forwarded to the app's portlet context, while MIME types and logging go to the servlet
 * context held by the Environment singleton. Resource lookups try the app's directory on disk
 * first, then the app's class loader or the environment's servlet context. getRequestDispatcher
 * normalizes the URI and wraps it in a Dispatcher bound to the app.
 */
package com.syvatia.newportal.cantainer.portlet.jsp;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cantainer.portlet.PortletApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Category;

public class PortletServletContextImpl implements ServletContext {
	
	private static Category log = Category.getInstance(PortletServletContextImpl.class.getName());
	
	private PortletApp _portletApp;
	
	public PortletServletContextImpl(PortletApp portletApp) {
		_portletApp = portletApp;
	}
	
	/**
	 * Every URI path resolves to this same context, so a cross-context lookup stays inside the
	 * portlet app.
	 */
	public ServletContext getContext(String uripath) {
		return this;
	}

	public int getMajorVersion() {
		return _portletApp.getPortletContext().getMajorVersion();
	}

	public int getMinorVersion() {
		return _portletApp.getPortletContext().getMinorVersion();
	}

	public String getMimeType(String file) {
		return Environment.getInstance().getServletContext().getMimeType(file);
	}

	/**
	 * Merges the plain files directly under the app directory for this path with the environment
	 * context's resource paths, in one set so duplicates collapse. Subdirectories on disk are
	 * filtered out and only appear if the environment lists them. Example: path "/WEB-INF" or
	 * "/WEB-INF/" with a file web.xml both give "/WEB-INF/web.xml".
	 */
	public Set getResourcePaths(String path) {
		Set s = Environment.getInstance().getServletContext().getResourcePaths(path);
		File file = new File(_portletApp.getPath() + path);
		File[] files = file.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		});
		
		Set rs = new HashSet();
		// listFiles gives null when the path is not a readable directory, and then only the
		// environment entries are returned.
		if (files != null) {
			for (int i=0; i<files.length; i++) {
				rs.add(path + (path.endsWith("/") ? "" : "/") + files[i].getName());
			}
		}
		
		if (s != null) {
			Iterator it = s.iterator();
			while(it.hasNext()) {
				rs.add(it.next());
			}
			return rs;
		}
		
		return rs;
	}

	/**
	 * A leading slash is added so "img/a.gif" and "/img/a.gif" hit the same file, and an existing
	 * file or directory under the app path wins. Without an app class loader the environment
	 * context answers; otherwise the class loader's result is returned as is, even when null.
	 */
	public URL getResource(String path) throws MalformedURLException {
    	if (path != null && !path.startsWith("/")) {
    		path = "/" + path;
    	}
    	File file = new File(_portletApp.getPath() + path);
		if (file.exists()) {
			return file.toURL();
		}
		
		ClassLoader classLoader = _portletApp.getClassLoader();
    	
		if (classLoader == null) {
			return Environment.getInstance().getServletContext().getResource(path);
		}
		return classLoader.getResource(path);
	}

	/**
	 * Unlike getResource, no leading slash is added, so the path is appended to the app path as
	 * given.
	 */
	public InputStream getResourceAsStream(String path) {
		if (path == null) {
			return null;
		}
		
    	File file = new File(_portletApp.getPath() + path);
        // A matching file is read into memory and returned as a byte-array stream, so the caller
        // holds no open file handle.
        if (file.exists() && file.isFile()) {
        	long len = file.length();
	    	byte[] tb = new byte[(int)len];
	    	FileInputStream fis = null;
	    	// An error while opening or reading is logged, and the lookup falls through to the
	    	// class loader and the environment instead of returning null.
	    	try {
				fis = new FileInputStream(file);
				fis.read(tb);
				fis.close();
    			return new ByteArrayInputStream(tb);
			} catch (FileNotFoundException e) {				
				log.error(e.getMessage(), e);
				e.printStackTrace();
			} catch (IOException ee) {
				log.error(ee.getMessage(), ee);
				ee.printStackTrace();
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
    	}
        
        InputStream is = null;
        ClassLoader classLoader = _portletApp.getClassLoader();
		if (classLoader != null) {
			is = classLoader.getResourceAsStream(path);
		}
		if (is != null) {
			return is;
		}
		return Environment.getInstance().getServletContext().getResourceAsStream(path);
	}

	/**
	 * Adds a leading slash, splits off the query at '?', then cuts anything from ';' before
	 * decoding and canonicalizing the path. Example: "view.jsp;jsessionid=A?m=1" becomes
	 * "/view.jsp;jsessionid=A?m=1", then query "m=1" and URI "/view.jsp".
	 */
	public RequestDispatcher getRequestDispatcher(String uriInContext) {
        if (uriInContext== null) {
        	return null;
        }
        
        if (!uriInContext.startsWith("/")) {
        	uriInContext = "/" + uriInContext;
        } 
        
        try {
            String query=null;
            int q=0;
            // After the slash is added, index 0 is '/', so the > 0 test catches every '?' and ';'.
            if (((q=uriInContext.indexOf('?'))>0)) {
                query=uriInContext.substring(q+1);
                uriInContext=uriInContext.substring(0,q);
            }
            
            if (((q=uriInContext.indexOf(';'))>0)) {
            	uriInContext=uriInContext.substring(0,q);
            }
            
            String pathInContext=StringUtil.canonicalPath(StringUtil.decodePath(uriInContext));
            return new Dispatcher(_portletApp,uriInContext,pathInContext,query);
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
	}

	/**
	 * Named dispatchers and servlet lookups are not supported, and these four methods return null
	 * rather than throwing.
	 */
	public RequestDispatcher getNamedDispatcher(String name) {
		return null;
	}

	public Servlet getServlet(String name) throws ServletException {
		return null;
	}

	public Enumeration getServlets() {
		return null;
	}

	public Enumeration getServletNames() {
		return null;
	}

	public void log(String msg) {
		Environment.getInstance().getServletContext().log(msg);
	}

	/**
	 * The (Exception, String) overload is forwarded to the (String, Throwable) form with its
	 * arguments swapped.
	 */
	public void log(Exception exception, String msg) {
		Environment.getInstance().getServletContext().log(msg, exception);
	}

	public void log(String msg, Throwable throwable) {
		Environment.getInstance().getServletContext().log(msg, throwable);
	}

	public String getRealPath(String path) {
		return _portletApp.getPortletContext().getRealPath(path);
	}

	public String getServerInfo() {
		return _portletApp.getPortletContext().getServerInfo();
	}

	public String getInitParameter(String name) {
		return _portletApp.getPortletContext().getInitParameter(name);
	}

	public Enumeration getInitParameterNames() {
		return _portletApp.getPortletContext().getInitParameterNames();
	}

	public Object getAttribute(String name) {
		return _portletApp.getPortletContext().getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return _portletApp.getPortletContext().getAttributeNames();
	}

	public void setAttribute(String name, Object value) {
		_portletApp.getPortletContext().setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		_portletApp.getPortletContext().removeAttribute(name);
	}

	public String getServletContextName() {
		return _portletApp.getPortletContext().getPortletContextName();
	}
}
