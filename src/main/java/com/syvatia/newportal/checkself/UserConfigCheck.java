/*
 * Loads a user's stored configuration through PortalUserManager and renders it as XML with a
 * Castor mapping file. configDataCheck must run first with a user id: it replaces luser with the
 * loaded user, or records why the load failed. getConfigData and getUser then work on that luser.
 */
package com.syvatia.newportal.checkself;

import com.syvatia.newportal.db.DatabaseProcessException;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.PortalUserManager;
import com.syvatia.newportal.om.UserNotFoundException;
import com.syvatia.newportal.util.CastorUtil;
import com.syvatia.newportal.util.PortalException;

import org.apache.log4j.Category;

public class UserConfigCheck {

    private static Category log = Category.getInstance(DBCheck.class);

	private CastorUtil _castor = new CastorUtil();
    private EnvironmentCheck env;
    private String portalRoot;
    /**
     * Starts as an empty LoginUser so getUser has a value before any check; configDataCheck
     * replaces it.
     */
    private LoginUser luser = new LoginUser();
	private String resultStr;
	/**
     * Creates a new UserConfigCheck.
     */
    public UserConfigCheck() {
	   env = new EnvironmentCheck();
	   portalRoot = env.getRealPath();
       if (portalRoot == null || portalRoot.length() <= 0) {
       		portalRoot = System.getProperty("portal.home");
       }
    }
    public LoginUser getUser() {
    	return luser;
    }
    public String getResultStr() {
    	return resultStr;
    }
    /** 检查用户配置数据等*/
    public boolean configDataCheck(String userid) {
    	boolean state = true;
		
		// Each failure type sets state to false and a matching message. luser keeps its previous
		// value when loadUser throws.
		try {
			luser = PortalUserManager.getInstance().loadUser(userid);
		} catch (DatabaseProcessException dpe) {
			state = false;
			log.debug(dpe.getMessage());
			resultStr = "从数据表t_portal_userconfig中读取用户"+userid+" 的配置数据失败，可能是没有配置该用户，或该用户已经删除！";
		} catch (UserNotFoundException unfe) {
			state = false;
			log.debug(unfe.getMessage());
			resultStr = "查找不到用户"+userid+" ，可能是没有配置该用户，或该用户已经删除！";
		} catch (PortalException pe) {
			state = false;
			log.debug(pe.getMessage());
			resultStr = "load 用户'"+userid+"' 的配置数据出错！";
        }
    	// A null result without an exception also counts as a failed load.
    	if(luser == null){
    		state = false;
			resultStr = "load 用户'"+userid+"' 的配置数据出错！";
    	}
    	
		return state;
    }
    /** 获得用户配置数据等*/
    public String getConfigData() {
    	String mapfile = portalRoot+"/WEB-INF/conf/userconfig-mapping.xml";
    	String configInfo = "";
		try {
			// Any exception during serialization is logged, and the empty string is returned
			// instead.
			configInfo = CastorUtil.saveObjectToXMLString(mapfile,luser.getUserConfig());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return configInfo;
    }
}
