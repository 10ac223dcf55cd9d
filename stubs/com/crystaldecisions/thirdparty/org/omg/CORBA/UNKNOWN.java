/* Stand-in for the CORBA system exception UNKNOWN: a failure of unknown kind in the servant. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

public class UNKNOWN extends SystemException {
	public UNKNOWN(String reason) {
		super(reason);
	}
}
