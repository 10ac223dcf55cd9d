/* Stand-in for the semantic layer's data types of business objects and data foundation columns. */

package com.torvevia.mds.universe.business;

public enum DataType {
	STRING, NUMERIC, DATE, DATE_TIME, BOOLEAN
}
