/* Stand-in for the DSL framework's native session: wraps the platform session object (e.g. an enterprise session). */
package com.torvevia.dsl.framework.session;

public class NativeSession {
	private final Object handler;

	public NativeSession(Object handler) {
		this.handler = handler;
	}

	public <T> T getSessionHandler(Class<T> type) throws SessionException {
		if (!type.isInstance(handler))
			throw new SessionException("The native session holds no " + type.getName());
		return type.cast(handler);
	}
}
