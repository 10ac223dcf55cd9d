/* Stand-in for the sets metadata model: VisualSetUniverseType. */

package com.torvevia.mds.sets.businessset;

public enum VisualSetUniverseType {
	UNION, INTERSECTION
}
