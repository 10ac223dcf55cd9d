/* Stand-in for the sets metadata model: DateBeforeAfterType. */

package com.torvevia.mds.sets.businessset;

public enum DateBeforeAfterType {
	AFTER
}
