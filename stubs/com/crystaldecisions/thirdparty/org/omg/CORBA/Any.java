/* Stand-in for the CORBA Any: a type code plus the marshalled value. The ORB stand-in only makes interface
 * type codes, so the value read in is one object reference. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.OutputStream;

public class Any {
	private final ORB orb;
	private TypeCode type = new TypeCode("", "null");
	private OutputStream value;

	Any(ORB orb) {
		this.orb = orb;
		this.value = new OutputStream(orb);
	}

	public TypeCode type() {
		return type;
	}

	public OutputStream create_output_stream() {
		return new OutputStream(orb);
	}

	public void read_value(InputStream in, TypeCode tc) {
		OutputStream v = new OutputStream(orb);
		v.write_Object(in.read_Object());
		value = v;
		type = tc;
	}

	public InputStream create_input_stream() {
		return value.create_input_stream();
	}
}
