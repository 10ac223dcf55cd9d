/* Stand-in for the DSL framework's service context: the session a managed service is created for. */
package com.torvevia.dsl.framework.service;

import com.torvevia.dsl.framework.session.ManagedSession;

public class ServiceContext {
	private final ManagedSession session;

	public ServiceContext(ManagedSession session) {
		this.session = session;
	}

	public ManagedSession getSession() {
		return session;
	}
}
