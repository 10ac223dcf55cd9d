/* Stand-in for the tools commons status severity. */
package com.sap.tools.commons.status;

public enum Severity {
	ERROR
}
