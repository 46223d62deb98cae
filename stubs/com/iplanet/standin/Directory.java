/*
 * Stand-in for the Sun Access Manager SDK (a sign-in service that is not served), used so the
 * portal's SSO code runs without the server. Not part of that SDK: this is the small directory
 * the stand-in classes answer from.
 */
package com.iplanet.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Users and dynamic groups read from amsdk-directory.properties in the directory named by the
 * system property com.iplanet.coreservices.configpath. The file is read again when that
 * property or the file's modification time changes. Format (every list is '|' separated):
 *
 * <pre>
 * org=dc=campus,dc=example                  organization DN; users live under ou=People,&lt;org&gt;
 * groups=&lt;group DN&gt;|&lt;group DN&gt;|...         every dynamic group, nesting given by the DNs
 * users=&lt;uid&gt;|&lt;uid&gt;|...
 * user.&lt;uid&gt;.token=&lt;token id&gt;              what the user's iPlanetDirectoryPro cookie carries
 * user.&lt;uid&gt;.groups=&lt;cn or DN&gt;|...         the user's dynamic groups, each one listed in groups
 * user.&lt;uid&gt;.&lt;attribute&gt;=&lt;value&gt;|...      any other attribute (cn, sn, email, userpassword ...)
 * </pre>
 *
 * The login password is the userpassword attribute. Attribute names, uids and DNs compare
 * without regard to case.
 */
public final class Directory {
	public static final String CONFIG_PATH_PROPERTY = "com.iplanet.coreservices.configpath";
	public static final String FILE_NAME = "amsdk-directory.properties";

	private static Directory current;
	private static File currentFile;
	private static long currentStamp;

	private final String orgDN;
	private final String peopleDN;
	private final Set groupDNs = new LinkedHashSet();
	private final Map usersByUid = new LinkedHashMap();
	private final Map usersByToken = new HashMap();

	/** One user entry; attribute names are held lowercased. */
	public static final class Entry {
		private final String uid;
		private final String dn;
		private final String token;
		private final Map attributes = new HashMap();
		private final Set groupDNs = new LinkedHashSet();

		Entry(String uid, String dn, String token) {
			this.uid = uid;
			this.dn = dn;
			this.token = token;
		}

		public String getDN() {
			return dn;
		}

		public String getToken() {
			return token;
		}

		/** A new set each call; empty when the user has no such attribute. */
		public Set getAttribute(String name) {
			Set values = (Set) attributes.get(name == null ? null : name.toLowerCase());
			return values == null ? new LinkedHashSet() : new LinkedHashSet(values);
		}

		public Set getGroupDNs() {
			return new LinkedHashSet(groupDNs);
		}
	}

	/** The directory as the file currently reads. */
	public static synchronized Directory get() throws IOException {
		String path = System.getProperty(CONFIG_PATH_PROPERTY);
		if (path == null || path.trim().length() == 0) {
			throw new IOException("system property " + CONFIG_PATH_PROPERTY + " is not set");
		}
		File file = new File(path.trim(), FILE_NAME);
		if (!file.isFile()) {
			throw new FileNotFoundException("directory file not found: " + file.getAbsolutePath());
		}
		long stamp = file.lastModified();
		if (current == null || !file.equals(currentFile) || stamp != currentStamp) {
			current = new Directory(file);
			currentFile = file;
			currentStamp = stamp;
		}
		return current;
	}

	private Directory(File file) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		orgDN = p.getProperty("org", "").trim();
		if (orgDN.length() == 0) {
			throw new IOException(file + ": org is missing");
		}
		peopleDN = "ou=People," + orgDN;
		groupDNs.addAll(split(p.getProperty("groups")));

		Iterator it = split(p.getProperty("users")).iterator();
		while (it.hasNext()) {
			String uid = (String) it.next();
			String prefix = "user." + uid + ".";
			String token = p.getProperty(prefix + "token", "").trim();
			if (token.length() == 0 || usersByToken.containsKey(token)) {
				throw new IOException(file + ": " + prefix + "token is missing or not unique");
			}
			Entry entry = new Entry(uid, "uid=" + uid + "," + peopleDN, token);
			entry.attributes.put("uid", new LinkedHashSet(Collections.singleton(uid)));
			Iterator keys = p.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if (key.startsWith(prefix)) {
					String name = key.substring(prefix.length()).toLowerCase();
					if (name.equals("groups")) {
						Iterator g = split(p.getProperty(key)).iterator();
						while (g.hasNext()) {
							entry.groupDNs.add(resolveGroup((String) g.next(), file));
						}
					} else if (!name.equals("token")) {
						entry.attributes.put(name, new LinkedHashSet(split(p.getProperty(key))));
					}
				}
			}
			usersByUid.put(uid.toLowerCase(), entry);
			usersByToken.put(token, entry);
		}
	}

	/** A DN must be listed in groups as is; a plain name must be the cn of exactly one group. */
	private String resolveGroup(String name, File file) throws IOException {
		String found = null;
		for (Iterator it = groupDNs.iterator(); it.hasNext();) {
			String dn = (String) it.next();
			boolean match = name.indexOf('=') >= 0 ? normalize(dn).equals(normalize(name))
					: normalize(dn).startsWith("cn=" + name.toLowerCase() + ",");
			if (match) {
				if (found != null) {
					throw new IOException(file + ": group " + name + " is ambiguous");
				}
				found = dn;
			}
		}
		if (found == null) {
			throw new IOException(file + ": group " + name + " is not listed in groups");
		}
		return found;
	}

	public String getOrgDN() {
		return orgDN;
	}

	public Entry findUserByUid(String uid) {
		return uid == null ? null : (Entry) usersByUid.get(uid.trim().toLowerCase());
	}

	public Entry findUserByToken(String token) {
		return token == null ? null : (Entry) usersByToken.get(token);
	}

	/** The user whose DN this is, uid taken from the DN's first part; null for any other DN. */
	public Entry findUserByDN(String dn) {
		String n = normalize(dn);
		if (!n.startsWith("uid=")) {
			return null;
		}
		int comma = n.indexOf(',');
		Entry entry = findUserByUid(comma < 0 ? n.substring(4) : n.substring(4, comma));
		return entry != null && normalize(entry.dn).equals(n) ? entry : null;
	}

	public boolean isOrgOrPeopleContainer(String dn) {
		String n = normalize(dn);
		return n.equals(normalize(orgDN)) || n.equals(normalize(peopleDN));
	}

	public boolean hasGroup(String dn) {
		for (Iterator it = groupDNs.iterator(); it.hasNext();) {
			if (normalize((String) it.next()).equals(normalize(dn))) {
				return true;
			}
		}
		return false;
	}

	/** DNs of groups below baseDN: level 1 direct children only, level 2 the whole subtree. */
	public Set getGroupDNsBelow(String baseDN, int level) {
		Set result = new LinkedHashSet();
		for (Iterator it = groupDNs.iterator(); it.hasNext();) {
			String dn = (String) it.next();
			if (isBelow(dn, baseDN, level)) {
				result.add(dn);
			}
		}
		return result;
	}

	/** DNs of users below baseDN whose uid matches the wildcard pattern ('*' is any text). */
	public Set searchUserDNs(String baseDN, String wildcard, int level) {
		StringBuffer regex = new StringBuffer();
		StringTokenizer st = new StringTokenizer(wildcard == null ? "*" : wildcard, "*", true);
		while (st.hasMoreTokens()) {
			String part = st.nextToken();
			regex.append(part.equals("*") ? ".*" : Pattern.quote(part));
		}
		Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
		Set result = new LinkedHashSet();
		for (Iterator it = usersByUid.values().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			if (pattern.matcher(entry.uid).matches() && isBelow(entry.dn, baseDN, level)) {
				result.add(entry.dn);
			}
		}
		return result;
	}

	private static boolean isBelow(String dn, String baseDN, int level) {
		String n = normalize(dn);
		String suffix = "," + normalize(baseDN);
		if (!n.endsWith(suffix) || n.length() == suffix.length()) {
			return false;
		}
		return level != 1 || n.substring(0, n.length() - suffix.length()).indexOf(',') < 0;
	}

	/** Lowercased, with spaces around ',' and '=' removed. */
	public static String normalize(String dn) {
		if (dn == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(dn, ",");
		while (st.hasMoreTokens()) {
			String rdn = st.nextToken().trim();
			int eq = rdn.indexOf('=');
			if (eq >= 0) {
				rdn = rdn.substring(0, eq).trim() + "=" + rdn.substring(eq + 1).trim();
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(rdn);
		}
		return sb.toString().toLowerCase();
	}

	private static Set split(String list) {
		Set result = new LinkedHashSet();
		if (list != null) {
			StringTokenizer st = new StringTokenizer(list, "|");
			while (st.hasMoreTokens()) {
				String item = st.nextToken().trim();
				if (item.length() > 0) {
					result.add(item);
				}
			}
		}
		return result;
	}
}
