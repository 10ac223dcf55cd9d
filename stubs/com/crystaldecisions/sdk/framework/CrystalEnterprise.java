/* Stand-in for the enterprise SDK's entry point: the session manager and the named services that client packages register. */
package com.crystaldecisions.sdk.framework;

import java.util.function.Function;

import com.crystaldecisions.sdk.framework.internal.SessionMgr;

public final class CrystalEnterprise {
	private CrystalEnterprise() {
	}

	public static ISessionMgr getSessionMgr() {
		return SessionMgr.INSTANCE;
	}

	public static void registerService(String name, Function<IEnterpriseSession, Object> factory) {
		SessionMgr.INSTANCE.registerService(name, factory);
	}
}
