/*
 * Provides one shared user-manager implementation chosen at run time, and declares the user
 * operations that implementation must supply. getInstance reads the class name from the
 * portal.portalusermanager setting of Environment, or uses DefaultPortalUserManager if the setting
 * is absent. It loads that class through the current thread's context class loader and builds it
 * once with its no-argument constructor. Later calls return the cached object. Each lookup or
 * construction failure is logged, printed and rethrown as a matching linkage error.
 */
package com.syvatia.newportal.om;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.util.PortalException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public abstract class PortalUserManager {

	private static Category log = Category.getInstance(PortalUserManager.class);

	/**
	 * Stays null until the first successful getInstance call, then is shared by every later
	 * caller.
	 */
	private static PortalUserManager instance = null;

	public static PortalUserManager getInstance() {
		if (instance != null) {
		} else {
			String portalUserManagerClassName = Environment.getInstance()
					.getParameter("portal.portalusermanager",
							"com.syvatia.newportal.om.DefaultPortalUserManager");
			Class sManagerClass = null;
			try {
				// The class must be reachable through the thread's context class loader, not only
				// through the loader that loaded this class.
				sManagerClass = Thread.currentThread().getContextClassLoader().loadClass(
						portalUserManagerClassName);
			} catch (ClassNotFoundException e) {
				log.error(e.getMessage(), e);
				e.printStackTrace();
				// Becomes the unchecked NoClassDefFoundError, so getInstance declares no checked
				// exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			synchronized (sManagerClass) {
				try {
					// Checked again inside the lock, so a thread that waited on the lock keeps the
					// object the first thread built instead of making a second one.
					if (instance == null)
						instance = (PortalUserManager) sManagerClass.newInstance();
				} catch (InstantiationException e) {
					// The configured class must be concrete and have a no-argument constructor, or
					// this InstantiationException is turned into an InstantiationError.
					log.error(e.getMessage(), e);
					e.printStackTrace();
					throw new InstantiationError(e.getMessage());
				} catch (IllegalAccessException e) {
					log.error(e.getMessage(), e);
					e.printStackTrace();
					throw new IllegalAccessError(e.getMessage());
				}
			}
		}
		return instance;
	}

	public abstract LoginUser loadUser(String loginName) throws UserNotFoundException, PortalException;
	
	public abstract Map loadUsers(List loginNames) throws UserNotFoundException, PortalException;

	public abstract LoginUser deleteUser(String loginName) throws UserNotFoundException, PortalException;

	public abstract boolean userExist(String loginName);
	
	public abstract void setBackground(String loginName, String fileType, long fileDate, String fileName);

	public abstract String showBackground(String loginName, String filepath, String urlpath, HttpServletResponse response);
	
	public abstract void adduseNum(String channelid);
	
	/**
	 * Saves the given user.
	 * @param user
	 * @throws PortalException 
	 */
	public abstract void saveUser(LoginUser user) throws PortalException;
	
	public abstract LoginUser checkPassword(LoginUser user, String password) throws PasswordErrorException, PortalException;
}
