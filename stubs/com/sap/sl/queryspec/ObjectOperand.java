/* Stand-in for the query technique object operand: another business object of the universe. */
package com.sap.sl.queryspec;

public class ObjectOperand extends Operand {
	private String objectIdentifier;

	public String getObjectIdentifier() {
		return objectIdentifier;
	}
}
