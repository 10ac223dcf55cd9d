/* Stand-in for the sets metadata model: StringFilter. */

package com.torvevia.mds.sets.businessset;

public enum StringFilter {
	EQUALS, CONTAINS, STARTSWITH
}
