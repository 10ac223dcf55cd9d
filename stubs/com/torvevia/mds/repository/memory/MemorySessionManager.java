/* Stand-in for the repository's memory session manager: its managed sessions are memory sessions (served locally). */
package com.torvevia.mds.repository.memory;

import java.util.Locale;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.dsl.framework.session.NativeSession;
import com.torvevia.dsl.framework.session.SessionException;
import com.torvevia.dsl.framework.session.SessionManager;

public class MemorySessionManager extends SessionManager {

	public MemorySessionManager() {
		super("memory");
	}

	@Override
	public ManagedSession createByNativeSession(NativeSession nativeSession, Locale locale) throws SessionException {
		return new MemorySession(nameOf(nativeSession), nativeSession, locale);
	}

	/** A managed session whose work is done in this process. */
	public static class MemorySession extends ManagedSession {
		public MemorySession(String name, NativeSession nativeSession, Locale locale) {
			super(name, nativeSession, locale);
		}
	}
}
