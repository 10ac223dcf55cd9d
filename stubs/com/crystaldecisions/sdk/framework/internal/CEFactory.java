/* Stand-in for the enterprise SDK's internal factory: wraps a processing server's session into an enterprise session. */
package com.crystaldecisions.sdk.framework.internal;

import java.util.Locale;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.framework.services.runtime.IServerSession;

public final class CEFactory {
	private static final CEFactory FACTORY = new CEFactory();

	private CEFactory() {
	}

	public static CEFactory getFactory() {
		return FACTORY;
	}

	public IEnterpriseSession makeSession(IServerSession serverSession) throws SDKException {
		if (serverSession == null)
			throw new SDKException("No server session to wrap");
		if (serverSession.isSessionLoggedOff() || serverSession.isSessionExpired())
			throw new SDKException("Server session is logged off: " + serverSession.getSessionID());
		String cms = serverSession instanceof EnterpriseSession ? ((EnterpriseSession) serverSession).cms : serverSession.getUserURI();
		UserInfo info = new UserInfo(serverSession.getUserInfo().getUserName(), serverSession.getUserInfo().getUserID());
		return SessionMgr.INSTANCE.open(info, Locale.getDefault(), cms, false);
	}
}
