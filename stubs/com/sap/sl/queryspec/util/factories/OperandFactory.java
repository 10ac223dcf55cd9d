/* Stand-in for the query technique operand factory. */
package com.sap.sl.queryspec.util.factories;

import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.SubQueryOperand;

public final class OperandFactory {
	private OperandFactory() {
	}

	public static ConstantOperand createConstantOperand() {
		return new ConstantOperand();
	}

	public static SubQueryOperand createSubQueryOperand() {
		return new SubQueryOperand();
	}
}
