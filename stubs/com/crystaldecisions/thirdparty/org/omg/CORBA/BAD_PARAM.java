/* Stand-in for the CORBA system exception BAD_PARAM: a parameter or reference the ORB cannot take. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

public class BAD_PARAM extends SystemException {
	public BAD_PARAM() {
		this("");
	}

	public BAD_PARAM(String reason) {
		super(reason);
	}
}
