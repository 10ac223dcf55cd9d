/* Stand-in for the DSL framework's session manager registry: "cms" for enterprise sessions. */
package com.torvevia.dsl.framework.session;

import java.util.Map;

public final class SessionManagerFactory {
	private static final Map<String, SessionManager> MANAGERS = Map.of("cms", new SessionManager("cms"));

	private SessionManagerFactory() {
	}

	public static SessionManager retrieveSessionManager(String scheme) throws SessionException {
		SessionManager manager = MANAGERS.get(scheme);
		if (manager == null)
			throw new SessionException("No session manager for scheme " + scheme);
		return manager;
	}
}
