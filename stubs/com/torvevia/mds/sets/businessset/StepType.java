/* Stand-in for the sets metadata model: StepType. */

package com.torvevia.mds.sets.businessset;

public enum StepType {
	VISUAL_DATA, VISUAL_SET, QUERY_PANEL
}
