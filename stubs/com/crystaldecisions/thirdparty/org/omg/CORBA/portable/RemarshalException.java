/* Stand-in for the CORBA RemarshalException: the ORB asks the stub to send the request again. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

public class RemarshalException extends Exception {
}
