/* Stand-in for the enterprise SDK's property identifiers of info objects. */
package com.crystaldecisions.sdk.properties.internal;

import java.lang.reflect.Field;

public final class PropertyIDs {
	public static final Integer SI_INSTANCE = 1001;
	public static final Integer SI_INSTANCE_OBJECT = 1002;
	public static final Integer SI_SCHEDULE_STATUS = 1003;
	public static final Integer SI_OBJECTINFO = 1004;
	public static final Integer SI_DATA = 1005;

	private PropertyIDs() {
	}

	/** The constant's name for an identifier, or null. */
	public static String nameOf(Integer id) {
		for (Field f : PropertyIDs.class.getFields()) {
			try {
				if (f.get(null).equals(id))
					return f.getName();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	/** The identifier of a constant's name, or null. */
	public static Integer idOf(String name) {
		try {
			return (Integer) PropertyIDs.class.getField(name).get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
