/* Stand-in for the CORBA type code: the interface type codes that the ORB stand-in makes, compared by repository id. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

public class TypeCode {
	private final String id;
	private final String name;

	TypeCode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public boolean equivalent(TypeCode other) {
		return other != null && id.equals(other.id);
	}

	@Override
	public String toString() {
		return name + " (" + id + ")";
	}
}
