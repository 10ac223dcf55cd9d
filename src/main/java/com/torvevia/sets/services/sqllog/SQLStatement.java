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
		INFO, WARNING, ERROR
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

	public Date getTime() {
		return time;
	}

	/**
	 * The connection the statement ran on, or the set, group or container a message is about.
	 */
	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public boolean isSQL() {
		return isSQL;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * INFO for an executed statement, ERROR for a failed one.
	 */
	public MessageType getMessageType() {
		return messageType;
	}

	/**
	 * Rows affected, -1 while unknown.
	 */
	public long getRowsAffected() {
		return rowsAffected;
	}

	public void setRowsAffected(long rowsAffected) {
		this.rowsAffected = rowsAffected;
	}

	/**
	 * Error message of a failed statement, or the detail of a message; "" for none.
	 */
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return time + " [" + name + "] " + (success ? "OK" : "FAILED") + (rowsAffected >= 0 ? " (" + rowsAffected + " rows)" : "") + ": " + text
				+ (message == null || message.isEmpty() ? "" : " - " + message);
	}
}
