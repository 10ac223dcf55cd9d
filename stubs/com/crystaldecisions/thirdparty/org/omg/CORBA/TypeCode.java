/* Stand-in for the CORBA type code: the interface type codes that the ORB stand-in makes, compared by repository id. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

public class TypeCode {
	private final String id;

	TypeCode(String id, String name) {
		this.id = id;
	}

	public boolean equivalent(TypeCode other) {
		return other != null && id.equals(other.id);
	}
}
