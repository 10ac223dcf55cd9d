/* Stand-in for the repository's memory session manager: it holds the memory session (a managed session served locally). */
package com.torvevia.mds.repository.memory;

import java.util.Locale;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.dsl.framework.session.NativeSession;

public class MemorySessionManager {

	/** A managed session whose work is done in this process. */
	public static class MemorySession extends ManagedSession {
		public MemorySession(String name, NativeSession nativeSession, Locale locale) {
			super(name, nativeSession, locale);
		}
	}
}
