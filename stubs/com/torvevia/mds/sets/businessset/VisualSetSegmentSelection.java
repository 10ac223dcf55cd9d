/* Stand-in for the sets metadata model: a selected segment (bkey) of a visual set step. */

package com.torvevia.mds.sets.businessset;

public class VisualSetSegmentSelection {
	private String segmentSelection;

	public String getSegmentSelection() { return segmentSelection; }
	public void setSegmentSelection(String segmentSelection) { this.segmentSelection = segmentSelection; }
}
