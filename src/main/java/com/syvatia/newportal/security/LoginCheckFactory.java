/*
 * Lazily creates one shared LoginCheck. The class is named by the portal parameter
 * "portal.loginchek", defaulting to DefaultLoginCheck, is loaded through the current thread's
 * context class loader and is built with its no-argument constructor. Later calls return the
 * cached object. If instantiation fails, the error is logged and the instance stays null, so the
 * next call tries again.
 */
package com.syvatia.newportal.security;

import com.syvatia.newportal.Environment;

import org.apache.log4j.Category;

public class LoginCheckFactory {
    private static Category log = Category.getInstance(LoginCheckFactory.class);
    /**
     * Holds the single LoginCheck shared by all callers once it is created.
     */
    private static LoginCheck instance;
    public static LoginCheck getInstance() {
    	if (instance==null) {
    		String portalLoginCheckClassName = Environment.getInstance().getParameter( "portal.loginchek", "com.syvatia.newportal.security.def.DefaultLoginCheck");
    		Class loginCheckClass=null;
    		log.info("LoginCheck classname:"+portalLoginCheckClassName);
    		try {
    		    loginCheckClass = Thread.currentThread().getContextClassLoader().loadClass(portalLoginCheckClassName);
    		} catch (ClassNotFoundException e) {
        		log.error(e.getMessage(),e);
    			e.printStackTrace();
    		}
    		synchronized(loginCheckClass) {
    			try {
    				instance=(LoginCheck)loginCheckClass.newInstance();
    			} catch (InstantiationException e1) {
    				log.error(e1.getMessage(),e1);
    			} catch (IllegalAccessException e1) {
    				log.error(e1.getMessage(),e1);
    			}
    		}
    		
    	}
        return instance;
    }
}
