/* Stand-in for the CORBA portable InputStream: unmarshals what an OutputStream of the stand-in wrote. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;

import java.nio.ByteBuffer;

public class InputStream {
	private final ORB orb;
	private final ByteBuffer buffer;

	InputStream(ORB orb, byte[] bytes) {
		this.orb = orb;
		this.buffer = ByteBuffer.wrap(bytes);
	}

	public int read_long() {
		return buffer.getInt();
	}

	public String read_wstring() {
		char[] chars = new char[read_long()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = buffer.getChar();
		return new String(chars);
	}

	/**
	 * Reads a string for ORB.string_to_object, where CORBA marshals a binary IOR.
	 */
	public com.crystaldecisions.thirdparty.org.omg.CORBA.Object read_Object() {
		return orb.string_to_object(read_wstring());
	}
}
