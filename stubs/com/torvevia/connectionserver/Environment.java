/* Stand-in for the connection server's environment: the job profile of a network layer and database. */
package com.torvevia.connectionserver;

import com.sap.connectivity.foundation.api.CSException;

public interface Environment {
	/** A job profile: the default properties of jobs on its network layer and database. */
	interface Profile {
		JobPropertySet Properties();
	}

	Profile JobProfile(String networkLayer, String database) throws CSException;
}
