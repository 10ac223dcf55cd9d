/* Stand-in for the sets metadata model: yes/no condition on a number. */

package com.torvevia.mds.sets.businessset;

public class BusinessNumericYesNo extends VisualDataYesNo {
	private NumericDateFilter numericFilter;
	private int startValue;
	private int endValue;

	public NumericDateFilter getNumericFilter() { return numericFilter; }
	public void setNumericFilter(NumericDateFilter numericFilter) { this.numericFilter = numericFilter; }
	public int getStartValue() { return startValue; }
	public void setStartValue(int startValue) { this.startValue = startValue; }
	public int getEndValue() { return endValue; }
	public void setEndValue(int endValue) { this.endValue = endValue; }
}
