/* Stand-in for the sets metadata model: DateConditionType. */

package com.torvevia.mds.sets.businessset;

public enum DateConditionType {
	START_OF_WEEK, END_OF_WEEK, START_OF_MONTH, END_OF_MONTH, START_OF_CAL_PERIOD, END_OF_CAL_PERIOD
}
