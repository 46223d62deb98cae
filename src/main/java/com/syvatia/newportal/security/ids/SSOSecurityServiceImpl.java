/*
 * Authenticates portal users by reading the single-sign-on cookie from an HTTP request, validating
 * it with the Access Manager token service, and building an SSOUser from the directory entry whose
 * uid appears in the token's principal. Directory reads go through one lazily created admin store
 * connection, logged in with the credentials that init loads from the properties file. A user's
 * roles, the system-wide role list and per-user entries share one cache region under prefixed
 * keys, each with its own timeout. Most directory failures reset amConnection to null, so the next
 * call logs in again.
 */
package com.syvatia.newportal.security.ids;

import com.iplanet.am.sdk.AMDynamicGroup;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.sdk.AMUser;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.identity.authentication.AuthContext;
import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cache.CacheUtil;
import com.syvatia.newportal.services.LifecycleService;
import com.syvatia.newportal.util.URLDecoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

import java.util.Base64;

public class SSOSecurityServiceImpl implements LifecycleService,SSOSecurityService {
	private static Category log = Category.getInstance(SSOSecurityServiceImpl.class);
	private boolean isinit = false;

	private String idsGroupDN = "dc=campus,dc=example";
	private String idsUserName = "amadmin";
	private String idsPassword = "CHANGE_ME";
	private String idsOrgName = "dc=campus,dc=example";

	private AMStoreConnection amConnection = null;
	private SSOToken adminToken = null;
	private String realpath = null;

	private int roleOverTime = 1000 * 60 * 2; // cache timeout for a user's roles, ms
	private int allRolesOverTime = 1000 * 60 * 10; // cache timeout for the list of all roles, ms
	private int userOverTime = 1000 * 60 * 10; // cache timeout for user entries, ms
	private boolean useCache = true;

	/**
	 * Keys inside REGION_NAME: ALL_ROLES_FLAG holds the full role list, ROLE_PREFIX plus a
	 * username holds that user's roles, and USER_ENTRY_PREFIX plus a username holds a UserEntry.
	 */
	static String ALL_ROLES_FLAG = "ALL_ROLES_FLAG_123";
	static String ROLE_PREFIX = "USER_ROLES_";
	static String USER_ENTRY_PREFIX = "USER_ENTRY_ROLES_";
	private final static String REGION_NAME = "IDS_SSO_CACHE_REGION";

	
	/**
	 * Keeps only the first value of the email, cn and sn attributes, plus the AMUser itself, so
	 * getUserAttribute can read other attributes from a cached entry without a new directory
	 * search.
	 */
	class UserEntry implements Serializable {
		String username;
		String firstname;
		String lastname;
		String email;
		AMUser amuser;
	}

	public SSOSecurityServiceImpl() {
	}
	public void destroy(){
		//do nothing ......		
	}
	
	/**
	 * A missing or unreadable properties file is only logged; p then stays empty, the defaults
	 * below apply to the two system properties, and the ids.* fields become null and are reported
	 * further down.
	 */
	public void init() {
		isinit = true;
		log.info("initialize SSO Service ");
		realpath = Environment.getInstance().getRealPath();

		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(realpath + "/WEB-INF/conf/sso/sso.properties");
			p.load(in);
		} catch (FileNotFoundException e) {
			log.fatal(e.getMessage(), e);
		} catch (IOException e) {
			log.fatal(e.getMessage(), e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}

		String configpath = realpath + "/WEB-INF/classes";
		// Values from the file override these defaults: WEB-INF/classes under the real path, and
		// com.iplanet.services.comm.
		System.setProperty("com.iplanet.coreservices.configpath", p.getProperty("com.iplanet.coreservices.configpath", configpath));
		System.setProperty("java.protocol.handler.pkgs", p.getProperty("java.protocol.handler.pkgs", "com.iplanet.services.comm"));

		log.info("com.iplanet.coreservices.configpath :" + System.getProperty("com.iplanet.coreservices.configpath", configpath));
		log.info("java.protocol.handler.pkgs :" + System.getProperty("java.protocol.handler.pkgs", "com.iplanet.services.comm"));

		String tmp = p.getProperty("overtime.role");
		if (tmp != null) {
			try {
				// Timeouts in the file are in seconds and are stored in milliseconds, so
				// overtime.role=120 gives 120000; a value that does not parse leaves the default
				// in place.
				roleOverTime = Integer.parseInt(tmp) * 1000;
				log.debug("SSO set role overtime " + roleOverTime);
			} catch (NumberFormatException e) {
				log.error(e.getMessage(), e);
			}
		}
		tmp = p.getProperty("overtime.user");
		if (tmp != null) {
			try {
				userOverTime = Integer.parseInt(tmp) * 1000;
				log.debug("SSO set user overtime " + userOverTime);
			} catch (NumberFormatException e) {
				log.error(e.getMessage(), e);
			}
		}
		tmp = p.getProperty("overtime.systemrole");
		if (tmp != null) {
			try {
				allRolesOverTime = Integer.parseInt(tmp) * 1000;
				log.debug("SSO set system roles overtime " + allRolesOverTime);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}

		idsGroupDN = p.getProperty("ids.group");
		idsOrgName = p.getProperty("ids.org");
		idsUserName = p.getProperty("ids.username");
		idsPassword = p.getProperty("ids.password");

		// user name and password are stored Base64 encoded
		try {
			// A null setting makes decode throw, which is logged and leaves the field null for the
			// check below.
			idsUserName = new String(Base64.getMimeDecoder().decode(idsUserName));
		} catch (Exception e) {
			log.error("decode ids user name.");
			e.printStackTrace();
		}
		try {
			idsPassword = new String(Base64.getMimeDecoder().decode(idsPassword));
		} catch (Exception e) {
			log.error("decode ids password.");
			e.printStackTrace();
		}

		// Missing settings are only logged; init still returns normally with isinit already true.
		if (idsGroupDN == null || idsOrgName == null || idsUserName == null || idsPassword == null) {
			if (idsGroupDN == null)
				log.error("idsGroupDN==null");
			if (idsOrgName == null)
				log.error("idsOrgName==null");
			if (idsUserName == null)
				log.error("idsUserName==null");
			if (idsPassword == null)
				log.error("idsPassword==null");
			log.fatal("SSO ids config error!!!");
		}

		// Caching stays off unless the value, trimmed, equals "true" ignoring case.
		tmp = p.getProperty("cache", "false");
		try {
			useCache = (tmp.trim().equalsIgnoreCase("true"));
		} catch (Exception e) {
		}

		log.info("ids.group   :" + idsGroupDN);
		log.info("ids.org     :" + idsOrgName);
		log.info("ids.username:" + idsUserName);
		log.info("SSO set use cache " + useCache);
	}

	/**
	 * If several cookies carry the name iPlanetDirectoryPro, the last one read wins. A null result
	 * means no cookie, an invalid token, no "uid=" in the principal, or any exception along the
	 * way.
	 */
	public SSOUser getUser(HttpServletRequest request) {
		String decodedCookieValue = null;
		SSOToken ssoToken = null;
		boolean loggedIn = false;

		try {
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Cookie[] all_cookies = request.getCookies();

		if (all_cookies != null) {
			for (int i = 0; i < all_cookies.length; i++) {
				Cookie myCookie = all_cookies[i];
				if (myCookie.getName().equals("iPlanetDirectoryPro")) {
					try {
						decodedCookieValue = URLDecoder.decode(myCookie.getValue(), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (decodedCookieValue != null) {
			try {
				log.debug("try to get token");
				SSOTokenManager manager = SSOTokenManager.getInstance();
				ssoToken = manager.createSSOToken(decodedCookieValue);
				if (ssoToken != null) {
					if (manager.isValidToken(ssoToken)) {
						String dn = ssoToken.getPrincipal().getName();
						log.debug("SSO get token , user=" + dn);

						// Worked example: for "uid=jdoe,ou=People,dc=campus,dc=example", i is 0,
						// the comma search starting at index 3 gives j = 8, and substring(4, 8) is
						// "jdoe"; with no comma the rest after "uid=" is used.
						int i = dn.indexOf("uid=");
						if (i >= 0) {
							int j = dn.indexOf(',', i + 3);
							String username;
							if (j > 0) {
								username = dn.substring(i + 4, j);
							} else {
								username = dn.substring(i + 4);
							}
							// Any exception in this block, including one raised when the directory
							// has no such user, ends in the null return below.
							SSOUser user = createSSOUser(username);
							user.setToken(ssoToken);
							return user;
						}
					}
				}
			} catch (Exception e) {
				log.debug("SSO 取TokenID出错" + e.getMessage(), e);
			}
		} else {
			log.debug("sso cookies not found!");
		}
		return null;
	}

	/**
	 * id and userName both take the username that was looked up; the token is left null for the
	 * caller to set.
	 */
	private SSOUser createSSOUser(String username) {
		UserEntry entry = getUserEntry(username);
		if (entry != null) {
			SSOUser user = new SSOUser();
			user.setEmail(entry.email);
			user.setFirstname(entry.firstname);
			user.setLastname(entry.lastname);
			user.setId(entry.username);
			user.setUserName(entry.username);
			user.setToken(null);
			return user;
		}
		return null;
	}

	/**
	 * Takes its data from a fresh directory lookup and, when caching is on, stores the entry so
	 * getUserAttribute can reuse its AMUser. Any exception is logged and gives null.
	 */
	private UserEntry getUserEntry(String username) {
		try {
			UserEntry ue = null;
			if (ue != null) {
				return ue;
			} else {
				AMUser amuser = getUserFromIDS(username);
				if (amuser == null) {
					return null;
				}
				UserEntry entry = new UserEntry();

				Set tmp = amuser.getAttribute("email");
				if (tmp != null && !tmp.isEmpty()) {
					entry.email = (String) tmp.iterator().next();
				}
				tmp = amuser.getAttribute("cn");
				if (tmp != null && !tmp.isEmpty()) {
					entry.firstname = (String) tmp.iterator().next();
				}
				tmp = amuser.getAttribute("sn");
				if (tmp != null && !tmp.isEmpty()) {
					entry.lastname = (String) tmp.iterator().next();
				}
				entry.username = username;
				entry.amuser = amuser;
				if (useCache) {
					CacheUtil.put(REGION_NAME, USER_ENTRY_PREFIX + username, entry, userOverTime);
				}

				return entry;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	/**
	 * Returns the admin store connection, logging in again when the
	 * current connection or admin token is no longer valid.
	 */
	public AMStoreConnection getAMStoreConnection() throws Exception {
		// With no connection, logs in through the LDAP module instance and answers every name and
		// password callback with the configured credentials until the context has no more
		// requirements.
		if (amConnection == null) {
			log.debug("尝试登录SSO服务器, 如果没有出现连接成功，请检查 SSO 的配置");

			AuthContext ac = new AuthContext(idsOrgName);
			AuthContext.IndexType indexType = AuthContext.IndexType.MODULE_INSTANCE;
			ac.login(indexType, "LDAP");

			Callback[] callbacks = null;
			while (ac.hasMoreRequirements()) {
				callbacks = ac.getRequirements();
				if (callbacks != null) {
					for (int i = 0; i < callbacks.length; i++) {
						if (callbacks[i] != null) {
							if (callbacks[i] instanceof NameCallback) {
								NameCallback nc = (NameCallback) callbacks[i];
								nc.setName(idsUserName);
							} else if (callbacks[i] instanceof PasswordCallback) {
								PasswordCallback pc = (PasswordCallback) callbacks[i];
								pc.setPassword(idsPassword.toCharArray());
							}
						}
					}
				}
				ac.submitRequirements(callbacks);
			}

			// On failure null is returned and amConnection stays null, so the next call tries the
			// login again.
			if (ac.getStatus() == AuthContext.Status.SUCCESS) {
				adminToken = ac.getSSOToken();
				SSOTokenManager.getInstance().validateToken(adminToken);
				amConnection = new AMStoreConnection(adminToken);
				log.warn("SSO管理员登录成功");
				return amConnection;
			} else {
				log.warn("SSO管理员登录失败");
				return null;
			}
		} else {
			// A probe lookup and a token validity check test the existing connection. An
			// SSOException or an invalid token discards it and recurses once into the login branch
			// above; other exceptions from the probe reach the caller.
			try {
				amConnection.getUser("uid=amAdmin,ou=Pepoles,o=portal.org");
				SSOTokenManager manager = SSOTokenManager.getInstance();
				if (manager.isValidToken(adminToken)) {
					return amConnection;
				}
			} catch (SSOException e) {
				log.error("AMStoreConnection lost, reconnect ..");
			}
			amConnection = null;
			return getAMStoreConnection();
		}
	}

	public AMUser getUserFromIDS(String username) {
		try {
			AMStoreConnection conn = getAMStoreConnection();
			// With more than one match the error is logged and the first DN the set yields is
			// used; with none, null is returned.
			Set user = conn.getPeopleContainer(this.idsOrgName).searchUsers(username, 2);
			if (user.size() > 1) {
				log.error("get " + user.size() + " user from ids, " + username);
				String dn = (String) user.iterator().next();
				return conn.getUser(dn);
			} else {
				if (user.size() == 1) {
					String dn = (String) user.iterator().next();
					return conn.getUser(dn);
				} else {
					log.debug("can't find user from ids :" + username);
				}
			}
			return null;
		} catch (Exception e) {
			// Clearing amConnection forces a fresh admin login on the next directory call.
			log.error("getUserFromDB\n" + e.getMessage(), e);
			amConnection = null;
			return null;
		}
	}

	public SSOUser getUser(String username) {
		return createSSOUser(username);
	}

	public List getRoles(SSOUser user) {
		return getRoles(user.getUserName());
	}
	
	/**
	 * The cache is read even when useCache is false. "guest" gets one fixed role, cached for
	 * 1000*60*60*24 = 86,400,000 ms. A username with no directory entry gets an empty list, which
	 * is not cached.
	 */
	public List getRoles(String username) {
		if(username==null)return new LinkedList();
		String key = ROLE_PREFIX + username;
		List li = (List) CacheUtil.get(REGION_NAME, key);
		if (li != null) {
			return li;
		}
		if (username.equals("guest")) {
			LinkedList roles = new LinkedList();
			roles.add(new SSORole("guest"));
			if (useCache) {
				CacheUtil.put(REGION_NAME, key, roles, 1000*60*60*24);
			}
			return roles;
		}
		UserEntry entry = getUserEntry(username);
		if (entry != null) {
			try {
				LinkedList list = new LinkedList();
				Set groupSet = entry.amuser.getAssignableDynamicGroupDNs();
				String groupDN;
				boolean isHasUser = false;
				for (Iterator it = groupSet.iterator(); it.hasNext();) {
					groupDN = (String) it.next();
					// Takes the text between the third character and the first comma, so
					// "cn=Staff,ou=Groups,dc=campus,dc=example" gives substring(3, 8) = "Staff",
					// which becomes the role name "staff".
					String group = groupDN.substring(3, groupDN.indexOf(","));
					
					SSORole role = new SSORole(group==null?null:group.toLowerCase());
					role.setDN(trimDN(groupDN == null ? null : groupDN.toLowerCase()));
					role.setTdn(groupDN == null ? null : groupDN.toLowerCase());
					list.add(role);
					// The test uses the name before lowercasing. When no group is named exactly
					// "user", a plain "user" role is added.
					if ("user".equals(group)) {
						isHasUser = true;
					}
				}
				if (!isHasUser) {
					list.add(new SSORole("user"));
				}
				// Sorts by SSORole's natural order, so cached and fresh lists come back in the
				// same order.
				Collections.sort(list);
				if (useCache) {
					CacheUtil.put(REGION_NAME, key, list, this.roleOverTime);
				}
				return list;
			} catch (Exception e) {
				// On failure the cached list is evicted and the caller gets a single "user" role,
				// which is not cached.
				CacheUtil.remove(REGION_NAME, key);
				log.error(e.getMessage(), e);
				LinkedList list = new LinkedList();
				list.add(new SSORole("user"));
				return list;
			}
		}
		return new LinkedList();
	}
	/**
	 * Worked example: "cn=Staff , ou=Groups" splits into "cn=Staff " and " ou=Groups", each token
	 * is trimmed and they are rejoined as "cn=staff,ou=groups". A null DN gives "", and every
	 * other result is lowercased.
	 */
	public static String trimDN(String dn) {
		if (dn != null && (dn.indexOf(" ,") >= 0 || dn.indexOf(", ") > 0)) {
			StringTokenizer st = new StringTokenizer(dn, ",");
			StringBuffer sb = new StringBuffer();
			for (;;) {
				sb.append(st.nextToken().trim());
				if (st.hasMoreElements()) {
					sb.append(",");
				} else {
					break;
				}
			}
			dn = sb.toString();
		}
		if (dn != null) {
			return dn.toLowerCase();
		} else {
			return "";
		}
	}
	
	public List getRoles() {
		List ls = (List) CacheUtil.get(REGION_NAME, ALL_ROLES_FLAG);
		if (ls != null) {
			return ls;
		}
		try {
			AMStoreConnection conn = getAMStoreConnection();
			AMDynamicGroup rootGroup = conn.getDynamicGroup(idsGroupDN);
			LinkedList list = new LinkedList();

			// Skips the two administrator groups and any later group whose name, before
			// lowercasing, has already been seen; the roles "user", "guest" and "admin" are then
			// added if no group supplied them.
			Set groupSet = rootGroup.getGroupDNs(2);
			Iterator it = groupSet.iterator();
			HashSet set = new HashSet();
			while (it.hasNext()) {
				String groupDN = it.next().toString();
				String group = groupDN.substring(3, groupDN.indexOf(","));
				if (!"ServiceAdministrators".equals(group) && 
					!"ServiceHelpDeskAdministrators".equals(group)) {
					if (set.contains(group)) {
						continue;
					}
					SSORole role = new SSORole(group==null?null:group.toLowerCase());
					role.setDN(trimDN(groupDN == null ? null : groupDN.toLowerCase()));
					role.setTdn(groupDN == null ? null : groupDN.toLowerCase());
					list.add(role);
					set.add(group);
				}
			}
			
			if (!set.contains("user")) {
				list.add(new SSORole("user"));
			}
			if (!set.contains("guest")) {
				list.add(new SSORole("guest"));
			}
			if (!set.contains("admin")) {
				list.add(new SSORole("admin"));
			}
			Collections.sort(list);
			if (useCache) {
				CacheUtil.put(REGION_NAME, ALL_ROLES_FLAG, list, this.allRolesOverTime);
			}
			return list;
		} catch (Exception e) {
			log.error("get all roles\n" + e.getMessage(), e);
			// A failed lookup resets the connection and returns the three built-in roles, which
			// are not cached, so the next call queries the directory again.
			amConnection = null;
			LinkedList list = new LinkedList();
			list.add(new SSORole("user"));
			list.add(new SSORole("guest"));
			list.add(new SSORole("admin"));
			return list;
		}
	}

	public List getGroups(String username) {
		
		return null;
	}
	public List getGroups(){
		
		return null;
	}
	/**
	 * Runs without init, using a hard-coded config path and the field defaults; it prints every
	 * role, then each value and its class from one user's userpassword attribute.
	 */
	public static void main(String[] argv) throws Exception {
		System.setProperty("com.iplanet.coreservices.configpath", "d:/sso");
		System.setProperty("java.protocol.handler.pkgs", "com.iplanet.services.comm");
		SSOSecurityServiceImpl service = new SSOSecurityServiceImpl();

		List list = service.getRoles();
		for (Iterator it = list.iterator(); it.hasNext();) {
			System.out.println("role " + it.next());
		}

		AMUser amuser = service.getUserFromIDS("portaladmin");
		Set set = amuser.getAttribute("userpassword");
		for (Iterator it = set.iterator(); it.hasNext();) {
			Object key = it.next();

			System.out.println(key + "  class=" + key.getClass());
		}
	}

	/**
	 * Called for its side effect of logging in or checking the connection; it then returns
	 * whatever adminToken holds, and null if that call throws.
	 */
	public SSOToken getAdminSSOToken() {
		try {
			this.getAMStoreConnection();
			return adminToken;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A cached UserEntry supplies the AMUser only when caching is on; otherwise a fresh directory
	 * search is made. An unknown user gives an empty array, and a failed read evicts the cached
	 * entry so the next call searches again.
	 */
	public String[] getUserAttribute(String username, String attrName) {
		AMUser amuser = null;
		UserEntry ue = null;
		if (useCache) {
			ue = (UserEntry) CacheUtil.get(REGION_NAME, USER_ENTRY_PREFIX + username);
			if (ue != null) {
				amuser = ue.amuser;
			}
		}
		if (amuser == null) {
			amuser = getUserFromIDS(username);
			if (amuser == null) {
				return new String[0];
			}
		}
		try {
			Set set = amuser.getAttribute(attrName);
			String[] ret = new String[set.size()];
			set.toArray(ret);
			return ret;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			if (ue != null) {
				CacheUtil.remove(REGION_NAME, USER_ENTRY_PREFIX + ue.username);
			}
		}
		return new String[0];
	}
	public boolean isInit(){
		return isinit;
	}
}
