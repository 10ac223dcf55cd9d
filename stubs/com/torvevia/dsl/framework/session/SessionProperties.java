/* Stand-in for the DSL framework's named properties of a managed session. */
package com.torvevia.dsl.framework.session;

import java.util.HashMap;
import java.util.Map;

public class SessionProperties {
	private final Map<String, Object> properties = new HashMap<>();

	public synchronized void putSessionProperty(String name, Object value) {
		properties.put(name, value);
	}

	public synchronized Object getSessionProperty(String name) {
		return properties.get(name);
	}
}
