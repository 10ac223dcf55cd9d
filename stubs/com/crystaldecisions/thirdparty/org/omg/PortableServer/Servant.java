/* Stand-in for the CORBA POA Servant: the base of skeletons; _this_object activates it on the root POA of an ORB. */
package com.crystaldecisions.thirdparty.org.omg.PortableServer;

import com.crystaldecisions.thirdparty.org.omg.CORBA.BAD_PARAM;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORBPackage.InvalidName;

public abstract class Servant {
	public abstract String[] _all_interfaces(POA poa, byte[] objectId);

	public com.crystaldecisions.thirdparty.org.omg.CORBA.Object _this_object(ORB orb) {
		return rootPOA(orb).servant_to_reference(this);
	}

	private static POA rootPOA(ORB orb) {
		try {
			return (POA) orb.resolve_initial_references("RootPOA");
		}
		catch (InvalidName e) {
			throw new BAD_PARAM("no root POA");
		}
	}
}
