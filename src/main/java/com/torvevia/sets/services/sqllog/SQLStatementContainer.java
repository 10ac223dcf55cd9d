package com.torvevia.sets.services.sqllog;

import java.util.Date;
import java.util.LinkedList;

/**
 * The shared log of executed SQL statements and of the messages around them, newest last. It keeps the last
 * MAX_STATEMENTS entries.
 */
public class SQLStatementContainer {
	public static final int MAX_STATEMENTS = 5000;

	private static final SQLStatementContainer INSTANCE = new SQLStatementContainer();

	private final LinkedList<SQLStatement> statements = new LinkedList<SQLStatement>();

	public static SQLStatementContainer getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs a statement run on a connection with its row count (-1 while unknown).
	 */
	public SQLStatement addStatement(Date time, String connectionName, String sql, boolean success, long rowsAffected) {
		return add(new SQLStatement(time, connectionName, sql, true, success, success ? SQLStatement.MessageType.INFO
				: SQLStatement.MessageType.ERROR, rowsAffected, ""));
	}

	/**
	 * Logs a statement run on a connection with its error message ("" for none).
	 */
	public SQLStatement addStatement(Date time, String connectionName, String sql, boolean success, String message) {
		return add(new SQLStatement(time, connectionName, sql, true, success, success ? SQLStatement.MessageType.INFO
				: SQLStatement.MessageType.ERROR, -1, message));
	}

	/**
	 * Logs a message that is not SQL, about a connection, set, group or container.
	 */
	public SQLStatement addNonSQLStatement(Date time, String name, String text, boolean success, SQLStatement.MessageType type,
			String message) {
		return add(new SQLStatement(time, name, text, false, success, type, -1, message));
	}

	/**
	 * Records the row count that the statement now carries; a statement no longer in the log is logged again.
	 */
	public synchronized void setRowsAffected(SQLStatement statement) {
		if (!statements.contains(statement)) {
			add(statement);
		}
	}

	private synchronized SQLStatement add(SQLStatement statement) {
		statements.add(statement);
		if (statements.size() > MAX_STATEMENTS) {
			statements.removeFirst();
		}
		return statement;
	}
}
