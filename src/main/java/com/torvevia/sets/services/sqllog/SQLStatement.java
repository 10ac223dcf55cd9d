package com.torvevia.sets.services.sqllog;

import java.util.Date;

/**
 * One entry of the SQL log: an executed statement, or a message that is not SQL.
 */
public class SQLStatement {

	/**
	 * Kind of a message that is not SQL.
	 */
	public enum MessageType {
		INFO, ERROR
	}

	private final Date time;
	private final String name;
	private final String text;
	private final boolean isSQL;
	private final MessageType messageType;
	private volatile boolean success;
	private volatile long rowsAffected;
	private volatile String message;

	SQLStatement(Date time, String name, String text, boolean isSQL, boolean success, MessageType messageType, long rowsAffected,
			String message) {
		this.time = time;
		this.name = name;
		this.text = text;
		this.isSQL = isSQL;
		this.success = success;
		this.messageType = messageType;
		this.rowsAffected = rowsAffected;
		this.message = message;
	}

	public void setRowsAffected(long rowsAffected) {
		this.rowsAffected = rowsAffected;
	}
}
