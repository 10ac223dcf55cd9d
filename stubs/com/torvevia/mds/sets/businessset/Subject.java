/* Stand-in for the sets metadata model: subject of sets with its membership table. */

package com.torvevia.mds.sets.businessset;

import com.torvevia.mds.entity.ObjectReference;
import com.torvevia.mds.sets.SetsTable;
import java.util.ArrayList;
import java.util.List;

public class Subject {
	private String identifier;
	private List<ObjectReference> businessItemReferences;
	private SetsTable membershipTable;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public List<ObjectReference> getBusinessItemReferences() { if (businessItemReferences == null) businessItemReferences = new ArrayList<>(); return businessItemReferences; }
	public void setBusinessItemReferences(List<ObjectReference> businessItemReferences) { this.businessItemReferences = businessItemReferences; }
	public SetsTable getMembershipTable() { return membershipTable; }
	public void setMembershipTable(SetsTable membershipTable) { this.membershipTable = membershipTable; }
}
