/* Stand-in for the CORBA ObjectImpl: the base of stubs, forwarding every call to its Delegate. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

import com.crystaldecisions.thirdparty.org.omg.CORBA.BAD_OPERATION;

/**
 * Unlike the CORBA ObjectImpl, equals, hashCode and toString here stay those of java.lang.Object
 * rather than going to the delegate.
 */
public abstract class ObjectImpl implements com.crystaldecisions.thirdparty.org.omg.CORBA.Object {
	private transient Delegate delegate;

	public abstract String[] _ids();

	public Delegate _get_delegate() {
		if (delegate == null)
			throw new BAD_OPERATION("no delegate set");
		return delegate;
	}

	public void _set_delegate(Delegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean _is_a(String repositoryId) {
		return _get_delegate().is_a(this, repositoryId);
	}

	public boolean _is_local() {
		return _get_delegate().is_local(this);
	}

	public OutputStream _request(String operation, boolean responseExpected) {
		return _get_delegate().request(this, operation, responseExpected);
	}

	public InputStream _invoke(OutputStream output) throws ApplicationException, RemarshalException {
		return _get_delegate().invoke(this, output);
	}

	public void _releaseReply(InputStream input) {
		_get_delegate().releaseReply(this, input);
	}

	public ServantObject _servant_preinvoke(String operation, Class expectedType) {
		return _get_delegate().servant_preinvoke(this, operation, expectedType);
	}

	public void _servant_postinvoke(ServantObject servant) {
		_get_delegate().servant_postinvoke(this, servant);
	}
}
