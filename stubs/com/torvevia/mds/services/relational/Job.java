/* Stand-in for the metadata services' relational job: an auto-commit connection server job on a solved connection. */
package com.torvevia.mds.services.relational;

import com.sap.connectivity.foundation.api.CSException;
import com.torvevia.connectionserver.JobPropertySet;
import com.torvevia.connectionserver.ResultSet;

public class Job {
	private final com.torvevia.connectionserver.Job job;

	Job(com.torvevia.connectionserver.Job job) {
		this.job = job;
	}

	public JobPropertySet getProperties() {
		return job.Properties();
	}

	public ResultSet execute(String sql) throws CSException {
		return job.Execute(sql);
	}

	public void close() {
		job.close();
	}
}
