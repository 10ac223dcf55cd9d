/* Stand-in for the CORBA system exception BAD_OPERATION: an operation the object does not have. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

public class BAD_OPERATION extends SystemException {
	public BAD_OPERATION() {
		this("");
	}

	public BAD_OPERATION(String reason) {
		super(reason);
	}
}
