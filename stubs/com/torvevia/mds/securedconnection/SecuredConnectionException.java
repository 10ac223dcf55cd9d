/* Stand-in for the metadata services' secured connection exception: a universe's connection cannot be reached. */

package com.torvevia.mds.securedconnection;

public class SecuredConnectionException extends Exception {
	private static final long serialVersionUID = 1L;
}
