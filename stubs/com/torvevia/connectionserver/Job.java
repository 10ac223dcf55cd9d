/* Stand-in for the connection server's job: runs SQL on one JDBC connection, as one transaction until Commit or Rollback
   when Transactional, committing each statement when AutoCommit. */
package com.torvevia.connectionserver;

import com.sap.connectivity.foundation.api.CSException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Job {
	private final Connection connection;
	private final JobPropertySet properties;
	private final boolean transactional;

	Job(Connection connection, JobPropertySet properties) throws SQLException {
		this.connection = connection;
		this.properties = properties;
		this.transactional = properties.getProperty("TRANSACTION_TYPE") == PropertySet.TransactionType.Transactional;
		connection.setAutoCommit(!transactional);
	}

	public JobPropertySet Properties() {
		return properties;
	}

	/** Runs one statement: a query gives its records, any other statement the rows it affected. */
	public ResultSet Execute(String sql) throws CSException {
		try (Statement statement = connection.createStatement()) {
			statement.setFetchSize(properties.getIntProperty("ARRAY_FETCH_SIZE", 0));
			if (statement.execute(sql)) {
				try (java.sql.ResultSet rs = statement.getResultSet()) {
					return new ResultSet(rs, properties);
				}
			}
			return new ResultSet(statement.getUpdateCount());
		} catch (SQLException e) {
			throw new CSException(e.getMessage(), e);
		}
	}

	public void Commit() throws CSException {
		try {
			if (transactional) connection.commit();
		} catch (SQLException e) {
			throw new CSException(e.getMessage(), e);
		}
	}

	public void Rollback() throws CSException {
		try {
			if (transactional) connection.rollback();
		} catch (SQLException e) {
			throw new CSException(e.getMessage(), e);
		}
	}

	/** Releases the connection; work of a transaction not committed is rolled back. */
	public void close() {
		try {
			if (!connection.isClosed()) {
				if (transactional) connection.rollback();
				connection.close();
			}
		} catch (SQLException e) {
			Logger.getLogger(Job.class.getName()).log(Level.WARNING, "Closing the job's connection failed", e);
		}
	}
}
