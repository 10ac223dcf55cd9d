/* Stand-in for the sets metadata model: NumericDateFilter. */

package com.torvevia.mds.sets.businessset;

public enum NumericDateFilter {
	EQUALS, NOTEQUAL, GREATERTHAN, GREATERTHANEQUALTO, LESSTHAN, LESSTHANEQUALTO, BETWEEN, NOTBETWEEN
}
