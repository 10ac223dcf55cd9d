/* Stand-in for the sets metadata model: DateConditionGrainType. */

package com.torvevia.mds.sets.businessset;

public enum DateConditionGrainType {
	DAYS, WEEKS, MONTHS
}
