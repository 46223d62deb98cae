/*
 * Loads the portal properties file and exposes four URL settings read from it. The constructor
 * takes the portal root from EnvironmentCheck and falls back to the portal.home system property.
 * Each URL getter calls configFile whenever the loaded properties are empty, and then reads its
 * key. When loading fails, configFile returns false and leaves a message in resultStr. The getters
 * then return null, and every later getter call tries the load again.
 */
package com.syvatia.newportal.checkself;

import com.syvatia.newportal.Constants;
import com.syvatia.newportal.util.CastorUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Category;

public class IdsCheck {

    private static Category log = Category.getInstance(IdsCheck.class);

	private CastorUtil _castor = new CastorUtil();
    private Properties _properties = new Properties();
    private EnvironmentCheck env;
    private String portalRoot;

	private String resultStr;
	/**
     * Creates a new IdsCheck.
     */
    public IdsCheck() {
	   env = new EnvironmentCheck();
	   portalRoot = env.getRealPath();
       // A null or empty real path falls back to the JVM property, so the class can run outside
       // the web container.
       if (portalRoot == null || portalRoot.length() <= 0) {
       		portalRoot = System.getProperty("portal.home");
       }
    }
    public String getResultStr() {
    	return resultStr;
    }
    /**读取配置文件 */
    public boolean configFile() {
    	boolean state = true;
	    FileInputStream fis = null;
        try {
            fis = new FileInputStream(portalRoot + Constants.PORTAL_CONFIG);
            _properties.load(fis);
		} catch (FileNotFoundException e) {
			state = false;
			resultStr = "找不到ids配置文件（portal.properties）！";
			e.printStackTrace();
		} catch (IOException e1) {
			state = false;
			resultStr = "读取ids配置文件（portal.properties）出错！";
			e1.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether or not load succeeded; a failure to
			// close is ignored.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return state;
    }
	public String getIdsUrl(){
		String idsUrl = "";
		// The check uses size rather than a loaded flag, so a file with zero entries is reread on
		// every getter call.
		if (_properties == null || _properties.size() < 1) {
			configFile();
		}
		// Properties.getProperty returns null when the key is absent or the file failed to load.
		idsUrl = _properties.getProperty("portal.idsurl");
		log.debug("idsUrl is "+idsUrl);
		return idsUrl;
	}
	public String getOkUrl(){
		String okUrl = "";
		if (_properties == null || _properties.size() < 1) {
			configFile();
		}
		okUrl = _properties.getProperty("portal.okurl");
		return okUrl;
	}
	public String getIdsLogoutUrl(){
		String idsLogoutUrl = "";
		if (_properties == null || _properties.size() < 1) {
			configFile();
		}
		idsLogoutUrl = _properties.getProperty("portal.idslogouturl");
		return idsLogoutUrl;
	}
	public String getFailUrl(){
		String failUrl = "";
		if (_properties == null || _properties.size() < 1) {
			configFile();
		}
		failUrl = _properties.getProperty("portal.failurl");
		return failUrl;
	}

}
