/*
 * Stand-in for BezierSQLib's PostgreSQL class, which no package registry serves.
 * It holds only the members the sketch calls and hands on to the PostgreSQL JDBC driver.
 */
package de.bezier.data.sql;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import processing.core.PApplet;

public class PostgreSQL {

	String url;
	String user;
	String pass;
	Statement statement; // reused by every query, which closes the rows of the one before
	ResultSet result; // rows of the last query, null when there are none

	/**
	 * @param parent The sketch that uses the database
	 * @param server Host name of the database server
	 * @param database Name of the database
	 * @param user User name
	 * @param pass Password
	 */
	public PostgreSQL(PApplet parent, String server, String database, String user, String pass) {
		this.url = "jdbc:postgresql://" + server + "/" + database;
		this.user = user;
		this.pass = pass;
	}

	/**
	 * Opens the connection
	 * @return True if connected
	 */
	public boolean connect() {
		try {
			statement = DriverManager.getConnection(url, user, pass).createStatement();
			return true;
		} catch (SQLException e) {
			System.err.println(e.getMessage());
			return false;
		}
	}

	/**
	 * Runs a query; a failed query, or one without a connection, prints why and leaves no row
	 * @param sql The query
	 */
	public void query(String sql) {
		result = null;
		if (statement == null) {
			System.err.println("Not connected to " + url);
			return;
		}
		try {
			result = statement.executeQuery(sql);
		} catch (SQLException e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Moves to the next row of the last query
	 * @return True if there is a row
	 */
	public boolean next() {
		try {
			return result != null && result.next();
		} catch (SQLException e) {
			System.err.println(e.getMessage());
			return false;
		}
	}

	public String getString(String column) {
		try {
			return result.getString(column);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public int getInt(String column) {
		try {
			return result.getInt(column);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public float getFloat(String column) {
		try {
			return result.getFloat(column);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
