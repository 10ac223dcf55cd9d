/* Stand-in for the query technique constant operand: a list of constant values. */
package com.sap.sl.queryspec;

import com.sap.sl.parameter.FlatValue;

import java.util.ArrayList;
import java.util.List;

public class ConstantOperand extends Operand {
	private List<FlatValue> members;

	public List<FlatValue> getMembers() {
		if (members == null)
			members = new ArrayList<>();
		return members;
	}

	public void setMembers(List<FlatValue> members) {
		this.members = members;
	}
}
