/* Stand-in for the DSL framework's session manager: wraps a platform session into native and managed sessions. */
package com.torvevia.dsl.framework.session;

import java.util.Locale;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;

public class SessionManager {
	private final String scheme;

	public SessionManager(String scheme) {
		this.scheme = scheme;
	}

	public NativeSession createNativeSession(Object platformSession) throws SessionException {
		if (platformSession == null)
			throw new SessionException("No platform session to wrap for scheme " + scheme);
		return new NativeSession(platformSession);
	}

	public ManagedSession createByNativeSession(NativeSession nativeSession, Locale locale) throws SessionException {
		return new ManagedSession(nameOf(nativeSession), nativeSession, locale);
	}

	/** The user name of the wrapped enterprise session. */
	protected String nameOf(NativeSession nativeSession) throws SessionException {
		return nativeSession.getSessionHandler(IEnterpriseSession.class).getUserInfo().getUserName();
	}
}
