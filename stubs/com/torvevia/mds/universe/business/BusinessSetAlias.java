/* Stand-in for the semantic layer's set alias: a business object standing for a set, whose SQL binding selects the
   set's current members (the subject key); a condition on it keeps the subject rows that are members. */

package com.torvevia.mds.universe.business;

public class BusinessSetAlias extends BusinessObject {
	private String setIdentifier;

	public String getSetIdentifier() { return setIdentifier; }
	public void setSetIdentifier(String setIdentifier) { this.setIdentifier = setIdentifier; }
}
