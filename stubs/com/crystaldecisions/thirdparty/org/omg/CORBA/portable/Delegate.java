/* Stand-in for the CORBA portable Delegate: the ORB side of an object reference, to which ObjectImpl forwards. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

/**
 * Only the invocation methods are declared here; the CORBA Delegate also has duplicate, release,
 * hash, is_equivalent and request creation.
 */
public abstract class Delegate {
	public abstract boolean is_a(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, String repositoryId);

	public abstract boolean is_local(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self);

	public abstract OutputStream request(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, String operation, boolean responseExpected);

	public abstract InputStream invoke(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, OutputStream output)
			throws ApplicationException, RemarshalException;

	public abstract void releaseReply(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, InputStream input);

	public abstract ServantObject servant_preinvoke(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, String operation, Class expectedType);

	public abstract void servant_postinvoke(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, ServantObject servant);
}
