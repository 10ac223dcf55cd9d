/* Stand-in for the sets metadata model: DateFilterType. */

package com.torvevia.mds.sets.businessset;

public enum DateFilterType {
	ABSOLUTE, RELATIVE
}
