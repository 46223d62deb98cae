package com.syvatia.newportal.om;

import com.syvatia.newportal.om.conf.UserConfigData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginUser
    implements Serializable {

    private String loginName;
    
    //用户个人配置信息..包含个性化设置
    private UserConfigData userConfig;
    
    //关联的user对象
    private User user;
    
    //user's attribute.
    private Map userInfo;

    private String sn;
    private String cn;
    private String mail;
    
    private boolean hasLoginin = false;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "LoginName:" + loginName;
    }

    public LoginUser() {
        sn = "guest";
        cn = "guest";
        mail = "guest@guest.com";
    }

    /**
     * @return Returns the loginName.
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * @return Returns the userConfig.
     */
    public UserConfigData getUserConfig() {
        return userConfig;
    }

    /**
     * @param string The loginName to set.
     */
    public void setLoginName(String string) {
        loginName = string;
    }

    /**
     * @param data The userConfig to set.
     */
    public void setUserConfig(UserConfigData data) {
        userConfig = data;
    }

    public boolean hasLoggedIn() {
        return hasLoginin;
    }

    public boolean setHasLoggedIn(boolean b) {
        hasLoginin = b;
        return b;
    }

    /**
     * Returns the locale of the current user; always null.
     * @return
     */
    public Locale getUserLocale() {
        return null;
    }
    /**
	 * @return Returns the user.
	 */
	public User getUser() {
		return user;
	}
	/**
	 * @param user The user to set.
	 */
	public void setUser(User user) {
		this.user = user;
	}
	/**
	 * @return Returns the userInfo.
	 */
	public Map getUserInfo() {
		if(userInfo==null){
			userInfo=new HashMap();
			userInfo.put("user.id",loginName);
			userInfo.put("user.name.given",loginName);
		}
		return userInfo;
	}
	/**
	 * @param map The userInfo to set.
	 */
	public void setUserInfo(Map map) {
		userInfo = map;
	}

	/**
	 * <p>
	 * 返回 cn
	 * </p>
	 * 
	 * @return cn
	 */
	public String getCn() {
		return cn;
	}
	/**
	 * <p>
	 * 返回 hasLoginin
	 * </p>
	 * 
	 * @return hasLoginin
	 */
	public boolean isHasLoginin() {
		return hasLoginin;
	}
	/**
	 * <p>
	 * 返回 mail
	 * </p>
	 * 
	 * @return mail
	 */
	public String getMail() {
		return mail;
	}
	/**
	 * <p>
	 * 返回 sn
	 * </p>
	 * 
	 * @return sn
	 */
	public String getSn() {
		return sn;
	}
	/**
	 * <p>
	 * 设置 cn 的值
	 * </p>
	 * 
	 * @param string cn
	 */
	public void setCn(String string) {
		cn = string;
	}
	/**
	 * <p>
	 * 设置 hasLoginin 的值
	 * </p>
	 * 
	 * @param b hasLoginin
	 */
	public void setHasLoginin(boolean b) {
		hasLoginin = b;
	}
	/**
	 * <p>
	 * 设置 mail 的值
	 * </p>
	 * 
	 * @param string mail
	 */
	public void setMail(String string) {
		mail = string;
	}
	/**
	 * <p>
	 * 设置 sn 的值
	 * </p>
	 * 
	 * @param string sn
	 */
	public void setSn(String string) {
		sn = string;
	}


}
