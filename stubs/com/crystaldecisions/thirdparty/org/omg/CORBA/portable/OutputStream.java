/* Stand-in for the CORBA portable OutputStream: marshals longs, wide strings and object references into a buffer
 * that create_input_stream reads back. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

import com.crystaldecisions.thirdparty.org.omg.CORBA.BAD_PARAM;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class OutputStream {
	private final ORB orb;
	private ByteBuffer buffer = ByteBuffer.allocate(256);

	public OutputStream(ORB orb) {
		this.orb = orb;
	}

	public void write_long(int value) {
		room(4).putInt(value);
	}

	public void write_wstring(String value) {
		if (value == null)
			throw new BAD_PARAM("null wstring");
		write_long(value.length());
		ByteBuffer b = room(2 * value.length());
		for (int i = 0; i < value.length(); i++)
			b.putChar(value.charAt(i));
	}

	public void write_Object(com.crystaldecisions.thirdparty.org.omg.CORBA.Object value) {
		// Writes the reference as a stringified wide string, unlike CORBA, which marshals it as an
		// IOR.
		write_wstring(orb.object_to_string(value));
	}

	public InputStream create_input_stream() {
		return new InputStream(orb, Arrays.copyOf(buffer.array(), buffer.position()));
	}

	private ByteBuffer room(int bytes) {
		if (buffer.remaining() < bytes) {
			ByteBuffer larger = ByteBuffer.allocate(Math.max(2 * buffer.capacity(), buffer.position() + bytes));
			buffer.flip();
			buffer = larger.put(buffer);
		}
		return buffer;
	}
}
