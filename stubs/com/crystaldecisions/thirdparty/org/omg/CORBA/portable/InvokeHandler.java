/* Stand-in for the CORBA InvokeHandler: a skeleton that reads a request and writes the reply. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

import com.crystaldecisions.thirdparty.org.omg.CORBA.SystemException;

public interface InvokeHandler {
	OutputStream _invoke(String method, InputStream input, ResponseHandler handler) throws SystemException;
}
