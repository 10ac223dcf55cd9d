/* Stand-in for the sets metadata model: SetType. */

package com.torvevia.mds.sets.businessset;

public enum SetType {
	STANDARD, CALENDAR;

	public String getName() { return name(); }
}
