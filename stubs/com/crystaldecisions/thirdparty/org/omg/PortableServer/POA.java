/* Stand-in for the CORBA portable object adapter: servant_to_reference activates a servant (once) and gives a
 * reference whose delegate is not local: a call marshals the request, hands it to the servant's InvokeHandler and
 * unmarshals the reply, system exceptions included. */
package com.crystaldecisions.thirdparty.org.omg.PortableServer;

import com.crystaldecisions.thirdparty.org.omg.CORBA.BAD_PARAM;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.crystaldecisions.thirdparty.org.omg.CORBA.SystemException;
import com.crystaldecisions.thirdparty.org.omg.CORBA.UNKNOWN;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ApplicationException;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.Delegate;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InvokeHandler;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ObjectImpl;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.OutputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ResponseHandler;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ServantObject;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A class here, whereas the standard POA is an interface, and servant_to_reference declares
 * neither ServantNotActive nor WrongPolicy as the standard does.
 */
public class POA implements com.crystaldecisions.thirdparty.org.omg.CORBA.Object {
	private static final int NO_EXCEPTION = 0, SYSTEM_EXCEPTION = 2;

	private final ORB orb;
	private final Map<Servant, ObjectImpl> active = new IdentityHashMap<>();

	public POA(ORB orb) {
		this.orb = orb;
	}

	@Override
	public boolean _is_a(String repositoryId) {
		return "IDL:omg.org/PortableServer/POA:1.0".equals(repositoryId);
	}

	public synchronized com.crystaldecisions.thirdparty.org.omg.CORBA.Object servant_to_reference(Servant servant) {
		ObjectImpl ref = active.get(servant);
		if (ref == null) {
			if (!(servant instanceof InvokeHandler))
				throw new BAD_PARAM("servant is no InvokeHandler");
			byte[] objectId = ByteBuffer.allocate(4).putInt(active.size() + 1).array();
			String[] ids = servant._all_interfaces(this, objectId);
			ref = new ObjectImpl() {
				@Override
				public String[] _ids() {
					return ids;
				}
			};
			ref._set_delegate(new ServantDelegate(servant, objectId));
			orb.connect(ref);
			active.put(servant, ref);
		}
		return ref;
	}

	private final class ServantDelegate extends Delegate {
		private final Servant servant;
		private final byte[] objectId;

		ServantDelegate(Servant servant, byte[] objectId) {
			this.servant = servant;
			this.objectId = objectId;
		}

		@Override
		public boolean is_a(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, String repositoryId) {
			for (String id : servant._all_interfaces(POA.this, objectId))
				if (id.equals(repositoryId))
					return true;
			return "IDL:omg.org/CORBA/Object:1.0".equals(repositoryId);
		}

		@Override
		public boolean is_local(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self) {
			// Always false, unlike the standard, which gives true for a servant in the same ORB,
			// so generated stubs take the marshalled path.
			return false;
		}

		/** The request starts with its header: operation name and whether a reply is expected. */
		@Override
		public OutputStream request(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, String operation, boolean responseExpected) {
			OutputStream out = new OutputStream(orb);
			out.write_wstring(operation);
			out.write_long(responseExpected ? 1 : 0);
			return out;
		}

		/** The reply starts with its status; a system exception travels as class name and message. */
		@Override
		public InputStream invoke(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, OutputStream output) throws ApplicationException {
			InputStream request = output.create_input_stream();
			String operation = request.read_wstring();
			boolean responseExpected = request.read_long() == 1;
			OutputStream reply;
			try {
				reply = ((InvokeHandler) servant)._invoke(operation, request, new ResponseHandler() {
					@Override
					public OutputStream createReply() {
						return replyWith(NO_EXCEPTION);
					}
				});
			}
			catch (RuntimeException e) {
				SystemException se = e instanceof SystemException ? (SystemException) e : new UNKNOWN(String.valueOf(e));
				reply = replyWith(SYSTEM_EXCEPTION);
				// Only class name and message travel, unlike CORBA, which also marshals minor code
				// and completion status, so both are lost on rethrow.
				reply.write_wstring(se.getClass().getName());
				reply.write_wstring(se.getMessage() == null ? "" : se.getMessage());
			}
			if (!responseExpected)
				return null;
			InputStream in = reply.create_input_stream();
			// There is no user-exception status, so invoke never throws ApplicationException as
			// the standard does for a user-exception reply.
			switch (in.read_long()) {
			case NO_EXCEPTION:
				return in;
			default:
				throw systemException(in.read_wstring(), in.read_wstring());
			}
		}

		private OutputStream replyWith(int status) {
			OutputStream out = new OutputStream(orb);
			out.write_long(status);
			return out;
		}

		private SystemException systemException(String className, String message) {
			try {
				return (SystemException) Class.forName(className).getConstructor(String.class).newInstance(message);
			}
			catch (ReflectiveOperationException | ClassCastException e) {
				return new UNKNOWN(className + ": " + message);
			}
		}

		/** Replies are plain buffers: nothing is held that needs releasing. */
		@Override
		public void releaseReply(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, InputStream input) {
		}

		/** Local calls hand over the servant when it is of the expected type. */
		@Override
		public ServantObject servant_preinvoke(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, String operation, Class expectedType) {
			if (!expectedType.isInstance(servant))
				return null;
			ServantObject so = new ServantObject();
			so.servant = servant;
			return so;
		}

		/** Nothing was taken in servant_preinvoke, so nothing is given back. */
		@Override
		public void servant_postinvoke(com.crystaldecisions.thirdparty.org.omg.CORBA.Object self, ServantObject servant) {
		}
	}
}
