/* Stand-in for the connection server's job factory: opens a job on a connection string. */
package com.torvevia.connectionserver;

import com.sap.connectivity.foundation.api.CSException;

public interface JobFactory {
	Job CreateJob(String connectionString, String networkLayer, String database, JobPropertySet properties) throws CSException;
}
