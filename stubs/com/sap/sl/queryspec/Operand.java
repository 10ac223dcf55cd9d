/* Stand-in for the query technique operand of a comparison. */
package com.sap.sl.queryspec;

public abstract class Operand {
}
