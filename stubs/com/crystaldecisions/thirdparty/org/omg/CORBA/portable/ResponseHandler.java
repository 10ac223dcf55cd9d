/* Stand-in for the CORBA ResponseHandler: gives the servant the stream its reply is written to. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

public interface ResponseHandler {
	OutputStream createReply();
}
