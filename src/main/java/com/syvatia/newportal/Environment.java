/*
 * Keeps one process-wide holder for the servlet config and context, the web application's real
 * path, the portal properties and a class loader. init must run before the rest is used. It
 * captures the context and publishes the real path as the portal.home system property. It then
 * configures log4j from the file under that path and loads portal.properties into the shared
 * Properties. The getParameter methods read from those properties afterwards, and getParameterInt
 * falls back to a caller-supplied default.
 */
package com.syvatia.newportal;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * 系统环境
 */

public class Environment {
    private static Category log = Category.getInstance(Environment.class);
    private ClassLoader _classLoader;

	
    /**
     * Eagerly created singleton. Because the constructor is private, getInstance is the only way
     * to reach it, so every caller shares this one state.
     */
    private static Environment instance = new Environment();
    private ServletConfig servletConfig;
    private ServletContext servletContext;
    private java.lang.String _realPath;
    private java.util.Properties _properties = new Properties();
    
    private Environment(){
    	
    }
    
    public static Environment getInstance(){
    	return instance;
    }
    
    public ServletConfig getServletConfig(){
    	return servletConfig;
    }
    
    public ServletContext getServletContext(){
    	return servletContext;
    }
    
    public void setServletConfig(ServletConfig config){
    	servletConfig = config;
    }
    
    public void setServletContext(ServletContext context){
    	servletContext = context;
    }
    
	public void init(ServletConfig config) 
	{
			/*
			 * 导入系统环境变量
			 */
		  servletConfig = config;
		  servletContext = servletConfig.getServletContext();
		  _realPath = servletContext.getRealPath("/");
          // A null real path is only logged and execution continues with it.
          if(_realPath == null){
          	log.fatal("realpath is null!!!!!!!!!!!!!!!!!!!!!!");
          }
          System.setProperty("portal.home", _realPath);
          
	      PropertyConfigurator.configure(_realPath + Constants.LOG4J_CONFIG);	
	      try{
	      	// A missing or unreadable portal.properties is only printed to standard error. The
	      	// properties then keep whatever was loaded, so lookups return null or their defaults.
	      	FileInputStream fis = new FileInputStream(_realPath + Constants.PORTAL_CONFIG);
	        _properties.load(fis);
	        fis.close();
	      }catch(FileNotFoundException e){
	        e.printStackTrace();
	      }catch(IOException ioe){
	        ioe.printStackTrace();
          }
		  // Captures the loader of the thread running servlet initialisation, for later callers of
		  // getClassLoader.
		  _classLoader = Thread.currentThread().getContextClassLoader();
			
	}
	
    public java.lang.String getRealPath(){
        return _realPath;
    }
    
    public void setRealPath(java.lang.String realPath){
        _realPath = realPath;
    }
    public java.util.Properties get_properties()
    {
        return _properties;
    }
    public void set_properties(java.util.Properties _properties)
    {
        this._properties = _properties;
    }
    
    public java.lang.String getParameter(String name){
    	return _properties.getProperty(name);
    }
    
    public void setParameter(String name, String value){
    	// A null name is ignored without error.
    	if (name == null)
    		return;
    	_properties.setProperty(name, value);
    }

    public java.lang.String getParameter(java.lang.String name, java.lang.String defaultValue){
        return _properties.getProperty(name, defaultValue);
    }

 
	/**
	 * Returns defaultValue when the key is absent or not a decimal int. For example, "12" gives
	 * 12, while "abc" gives the default.
	 */
	public int getParameterInt(String name, int defaultValue){
		int re = defaultValue;
		String v = _properties.getProperty(name);
		if (v == null)
			return re;
		try{
			re = Integer.parseInt(v);
		}catch(NumberFormatException e){
			return re;
		}
		return re;
	}
	



    public ClassLoader getClassLoader() {
        return _classLoader;
    }
    
    public void setClassLoader(ClassLoader loader) {
        _classLoader = loader;
    }
     
}
