/* Stand-in for the sets metadata model: StepAction. */

package com.torvevia.mds.sets.businessset;

public enum StepAction {
	START, ADD, SUBTRACT, KEEP
}
