/* Stand-in for the metadata services' database parameters (PRM): the date format of a database. */
package com.torvevia.mds.services.relational;

public class PrmProperties {
	private final String dbDateFormat;

	PrmProperties(String dbDateFormat) {
		this.dbDateFormat = dbDateFormat;
	}

	/** The pattern (java.text.SimpleDateFormat) in which the database writes dates as text. */
	public String getDBDateFormat() {
		return dbDateFormat;
	}
}
