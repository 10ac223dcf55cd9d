/* Stand-in for the sets metadata model: yes/no condition on a string. */

package com.torvevia.mds.sets.businessset;

public class BusinessStringYesNo extends VisualDataYesNo {
	private StringFilter stringFilter;
	private String value;

	public StringFilter getStringFilter() { return stringFilter; }
	public void setStringFilter(StringFilter stringFilter) { this.stringFilter = stringFilter; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
