/* Stand-in for the sets metadata model: a table of a container (membership table of a subject, set update and set history update tables). */

package com.torvevia.mds.sets;

public class SetsTable {
	private String tableName;
	private String owner;
	private String qualifier;
	private boolean isTableCreated;

	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public void setOwner(String owner) { this.owner = owner; }
	public void setQualifier(String qualifier) { this.qualifier = qualifier; }
	public boolean isIsTableCreated() { return isTableCreated; }
	public void setIsTableCreated(boolean isTableCreated) { this.isTableCreated = isTableCreated; }
}
