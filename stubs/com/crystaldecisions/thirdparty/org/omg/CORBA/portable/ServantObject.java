/* Stand-in for the CORBA ServantObject: the servant handed to a stub for a local call. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

public class ServantObject {
	public java.lang.Object servant;
}
