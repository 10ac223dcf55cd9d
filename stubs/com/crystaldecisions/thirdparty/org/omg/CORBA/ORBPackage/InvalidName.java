/* Stand-in for the CORBA ORB's InvalidName: no initial reference under that name. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.ORBPackage;

public class InvalidName extends Exception {
	public InvalidName(String name) {
		super(name);
	}
}
