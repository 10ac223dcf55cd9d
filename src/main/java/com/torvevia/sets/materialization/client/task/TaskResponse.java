package com.torvevia.sets.materialization.client.task;

import com.torvevia.sets.materialization.task.TaskStatus;

import java.util.List;

/**
 * The state of a task as the set materialization service reports it.
 */
public class TaskResponse {

	/**
	 * Message and stack trace of the error that ended a task.
	 */
	public static class ErrorDetails {
		private final String errorMsg;
		private final String stackTrace;

		public ErrorDetails(String errorMsg, String stackTrace) {
			this.errorMsg = errorMsg;
			this.stackTrace = stackTrace;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public String getStackTrace() {
			return stackTrace;
		}
	}

	private String identifier;
	private TaskStatus status = TaskStatus.UNKNOWN;
	private int numOfBuilds;
	/**
	 * Empty until the service sends a result.
	 */
	private String result = "";
	/**
	 * Null unless the service sent the executed statements.
	 */
	private List<String> sqlStatements;
	/**
	 * Set when the status is ERROR.
	 */
	private ErrorDetails errorDetails;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public int getNumOfBuilds() {
		return numOfBuilds;
	}

	public void setNumOfBuilds(int numOfBuilds) {
		this.numOfBuilds = numOfBuilds;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<String> getSQLStatements() {
		return sqlStatements;
	}

	public void setSQLStatements(List<String> sqlStatements) {
		this.sqlStatements = sqlStatements;
	}

	public ErrorDetails getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(ErrorDetails errorDetails) {
		this.errorDetails = errorDetails;
	}
}
