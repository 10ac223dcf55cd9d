/* Stand-in for the sets metadata model: processing group of sets. */

package com.torvevia.mds.sets.businessset;

import java.util.ArrayList;
import java.util.List;

public class ProcessingGroup {
	private String identifier;
	private String businessName;
	private List<GroupMember> containedSets;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getBusinessName() { return businessName; }
	public void setBusinessName(String businessName) { this.businessName = businessName; }
	public List<GroupMember> getContainedSets() { if (containedSets == null) containedSets = new ArrayList<>(); return containedSets; }
	public void setContainedSets(List<GroupMember> containedSets) { this.containedSets = containedSets; }
}
