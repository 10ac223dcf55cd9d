/* Stand-in for the semantic layer's attribute of a dimension; the primary key attribute identifies the dimension's members. */

package com.torvevia.mds.universe.business;

public class Attribute extends BusinessObject {
	private boolean primaryKey;

	public boolean isPrimaryKey() { return primaryKey; }
	public void setPrimaryKey(boolean primaryKey) { this.primaryKey = primaryKey; }

	/** The dimension that holds this attribute, null when it stands in a folder or is unlinked. */
	public Dimension getDimension() { return getParent() instanceof Dimension ? (Dimension) getParent() : null; }
}
