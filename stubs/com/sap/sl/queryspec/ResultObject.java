/* Stand-in for the query technique result object: a business object of the universe and its alias. */
package com.sap.sl.queryspec;

public class ResultObject {
	private String identifier;
	private String aliasName;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
}
