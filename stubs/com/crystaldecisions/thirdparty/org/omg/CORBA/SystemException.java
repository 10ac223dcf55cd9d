/* Stand-in for the CORBA system exception base: the unchecked exceptions an ORB raises. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

public abstract class SystemException extends RuntimeException {
	protected SystemException(String reason) {
		super(reason);
	}
}
