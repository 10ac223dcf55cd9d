/* Stand-in for the CORBA ORB: one in-process ORB. It keeps the initial references by name (with "RootPOA"),
 * the connected objects by key, and turns references into strings and back for the streams. */
package com.crystaldecisions.thirdparty.org.omg.CORBA;

import com.crystaldecisions.thirdparty.org.omg.CORBA.ORBPackage.InvalidName;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.Delegate;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ObjectImpl;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.POA;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class ORB {
	private static final String PREFIX = "IOR:";
	private static ORB instance;

	private final Map<String, Object> initialReferences = new HashMap<>();
	private final Map<String, Delegate> objects = new HashMap<>();
	private final Map<Delegate, String> keys = new IdentityHashMap<>();

	private ORB() {
		initialReferences.put("RootPOA", new POA(this));
	}

	/** The process-wide ORB. */
	public static synchronized ORB init() {
		if (instance == null)
			instance = new ORB();
		return instance;
	}

	public TypeCode create_interface_tc(String id, String name) {
		return new TypeCode(id, name);
	}

	/** A later registration under the same name replaces the earlier one. */
	public synchronized void register_initial_reference(String name, Object obj) throws InvalidName {
		if (name == null || name.isEmpty() || obj == null)
			throw new InvalidName(name);
		initialReferences.put(name, obj);
	}

	public synchronized Object resolve_initial_references(String name) throws InvalidName {
		Object obj = initialReferences.get(name);
		if (obj == null)
			throw new InvalidName(name);
		return obj;
	}

	/** Makes the object reachable through references read from streams. */
	public synchronized void connect(Object obj) {
		Delegate delegate = impl(obj)._get_delegate();
		if (!keys.containsKey(delegate)) {
			String key = Integer.toString(objects.size() + 1);
			keys.put(delegate, key);
			objects.put(key, delegate);
		}
	}

	/** "IOR:" + repository id + "#" + object key, or "" for a nil reference. */
	public synchronized String object_to_string(Object obj) {
		if (obj == null)
			return "";
		ObjectImpl impl = impl(obj);
		String key = keys.get(impl._get_delegate());
		if (key == null)
			throw new BAD_PARAM("object not connected to the ORB");
		return PREFIX + impl._ids()[0] + "#" + key;
	}

	public synchronized Object string_to_object(String ior) {
		if (ior.isEmpty())
			return null;
		int hash = ior.lastIndexOf('#');
		Delegate delegate = ior.startsWith(PREFIX) && hash > 0 ? objects.get(ior.substring(hash + 1)) : null;
		if (delegate == null)
			throw new BAD_PARAM("unknown object reference " + ior);
		String[] ids = { ior.substring(PREFIX.length(), hash) };
		ObjectImpl ref = new ObjectImpl() {
			@Override
			public String[] _ids() {
				return ids;
			}
		};
		ref._set_delegate(delegate);
		return ref;
	}

	private static ObjectImpl impl(Object obj) {
		if (!(obj instanceof ObjectImpl))
			throw new BAD_PARAM("not a remote object reference");
		return (ObjectImpl) obj;
	}
}
