/* Stand-in for the sets metadata model: a selected value of a visual data object. */

package com.torvevia.mds.sets.businessset;

public class VisualDataObjectValue {
	private String value;

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
