/* Stand-in for the sets metadata model: DateFixedFloatingType. */

package com.torvevia.mds.sets.businessset;

public enum DateFixedFloatingType {
	FIXED
}
