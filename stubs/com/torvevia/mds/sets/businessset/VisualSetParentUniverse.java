/* Stand-in for the sets metadata model: visual set details of a step. */

package com.torvevia.mds.sets.businessset;

import java.util.ArrayList;
import java.util.List;

public class VisualSetParentUniverse extends StepDetails {
	private List<VisualSetUniverse> vsUniverses;
	private List<VisualSetSegmentSelection> vsSegmentSelections;

	public List<VisualSetUniverse> getVsUniverses() { if (vsUniverses == null) vsUniverses = new ArrayList<>(); return vsUniverses; }
	public void setVsUniverses(List<VisualSetUniverse> vsUniverses) { this.vsUniverses = vsUniverses; }
	public List<VisualSetSegmentSelection> getVsSegmentSelections() { if (vsSegmentSelections == null) vsSegmentSelections = new ArrayList<>(); return vsSegmentSelections; }
	public void setVsSegmentSelections(List<VisualSetSegmentSelection> vsSegmentSelections) { this.vsSegmentSelections = vsSegmentSelections; }
}
