package com.syvatia.newportal;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * The PostgreSQL database of the database tests: a schema of their own in database test on
 * 127.0.0.1 (user postgres), so that runs side by side do not meet, loaded with the shipped
 * schema; and the settings that start the portal on it.
 */
public class TestDatabase {

	public static final String SCHEMA = "portal_" + Long.toHexString(System.nanoTime());

	public static final String URL = "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA;

	public static final String USER = "postgres";

	/** Creates the schema and runs WEB-INF/sql/portal-postgresql.sql in it. */
	public static void loadSchema() throws Exception {
		String sql = new String(Files.readAllBytes(new File("target/portal/WEB-INF/sql/portal-postgresql.sql").toPath()), "UTF-8");
		String[] statements = sql.replaceAll("(?m)^\\s*--.*$", "").split(";");
		Connection c = connect();
		try {
			Statement st = c.createStatement();
			st.execute("create schema " + SCHEMA);
			for (int i = 0; i < statements.length; i++) {
				if (statements[i].trim().length() > 0) {
					st.execute(statements[i]);
				}
			}
		} finally {
			c.close();
		}
	}

	/** Drops the schema with its tables. */
	public static void dropSchema() throws Exception {
		Connection c = connect();
		try {
			c.createStatement().execute("drop schema " + SCHEMA + " cascade");
		} finally {
			c.close();
		}
	}

	public static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, USER, "");
	}

	/** Runs an update with these parameters. */
	public static int update(String sql, Object[] params) throws Exception {
		Connection c = connect();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			c.close();
		}
	}

	/** The first column of the first row, or null. */
	public static String query(String sql, Object[] params) throws Exception {
		Connection c = connect();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/** An id of 300 characters, longer than the schema's varchar(255) id columns. */
	public static String longerThanAColumn() {
		return new String(new char[300]).replace('\0', 'x');
	}

	/** portal.properties entries: the database and this user manager. */
	public static Properties portal(String userManager) {
		Properties p = new Properties();
		p.setProperty("portal.db.driver", "org.postgresql.Driver");
		p.setProperty("portal.db.url", URL);
		p.setProperty("portal.db.username", USER);
		p.setProperty("portal.db.password", "");
		if (userManager != null) {
			p.setProperty("portal.portalusermanager", userManager);
		}
		return p;
	}

	/** services.properties entries: DatabaseServiceImpl and these interface, class pairs. */
	public static Properties services(String[] pairs) {
		Properties p = new Properties();
		p.setProperty("com.syvatia.newportal.db.DatabaseService", "com.syvatia.newportal.db.DatabaseServiceImpl");
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			p.setProperty(pairs[i], pairs[i + 1]);
		}
		return p;
	}
}
