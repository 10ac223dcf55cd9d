/* Stand-in for the query technique boolean query property: a value that counts only when activated. */
package com.sap.sl.queryspec;

public class BooleanQueryProperty {
	private boolean activated;
	private boolean value;

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
