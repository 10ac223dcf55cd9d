package com.torvevia.sets.services.table;

/**
 * Basic data type of a column that the sets services create: each syntax gives its SQL type.
 */
public enum DataType {
	NUMERIC,
	STRING,
	/** A point in time: date and time of day. */
	DATE
}
