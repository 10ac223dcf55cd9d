/* Stand-in for the sets metadata model: one collection of sets of a visual set step. */

package com.torvevia.mds.sets.businessset;

import java.util.ArrayList;
import java.util.List;

public class VisualSetUniverse {
	private VisualSetUniverseType universeType;
	private List<VisualSetUniverseSet> vsUniverseSets;

	public VisualSetUniverseType getUniverseType() { return universeType; }
	public void setUniverseType(VisualSetUniverseType universeType) { this.universeType = universeType; }
	public List<VisualSetUniverseSet> getVsUniverseSets() { if (vsUniverseSets == null) vsUniverseSets = new ArrayList<>(); return vsUniverseSets; }
	public void setVsUniverseSets(List<VisualSetUniverseSet> vsUniverseSets) { this.vsUniverseSets = vsUniverseSets; }
}
