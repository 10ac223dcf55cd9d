/* Stand-in for the sets metadata model: a set of a processing group. */

package com.torvevia.mds.sets.businessset;

public class GroupMember {
	private String identifier;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
}
