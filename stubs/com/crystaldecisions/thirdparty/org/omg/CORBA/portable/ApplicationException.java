/* Stand-in for the CORBA ApplicationException: a user exception reply, with its id and the stream that holds it. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

public class ApplicationException extends Exception {
	private final String id;
	private final InputStream in;

	public ApplicationException(String id, InputStream in) {
		super(id);
		this.id = id;
		this.in = in;
	}

	public String getId() {
		return id;
	}

	public InputStream getInputStream() {
		return in;
	}
}
