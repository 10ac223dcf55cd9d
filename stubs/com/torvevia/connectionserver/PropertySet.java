/* Stand-in for the connection server's property set: named job properties. */
package com.torvevia.connectionserver;

import java.util.HashMap;
import java.util.Map;

public class PropertySet {
	public enum TransactionType { Transactional, AutoCommit }

	private final Map<String, Object> properties = new HashMap<>();

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setIntProperty(String name, int value) {
		properties.put(name, value);
	}

	public boolean getBooleanProperty(String name) {
		return Boolean.TRUE.equals(properties.get(name));
	}

	int getIntProperty(String name, int otherwise) {
		Object value = properties.get(name);
		return value instanceof Integer ? (Integer) value : otherwise;
	}
}
