/* Stand-in for the CORBA Streamable: a holder that reads and writes its value on the streams. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

import com.crystaldecisions.thirdparty.org.omg.CORBA.TypeCode;

public interface Streamable {
	void _read(InputStream in);

	void _write(OutputStream out);

	TypeCode _type();
}
