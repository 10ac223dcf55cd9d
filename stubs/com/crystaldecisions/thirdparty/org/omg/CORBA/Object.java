/* Stand-in for the CORBA object reference interface. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

public interface Object {
	boolean _is_a(String repositoryId);
}
