/* Stand-in for the enterprise SDK's session manager: keeps the signed-in sessions by serialized session and the registered services. */
package com.crystaldecisions.sdk.framework.internal;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;

public final class SessionMgr implements ISessionMgr {
	public static final SessionMgr INSTANCE = new SessionMgr();

	private final Map<String, EnterpriseSession> sessions = new ConcurrentHashMap<>();
	private final Map<String, Function<IEnterpriseSession, Object>> services = new ConcurrentHashMap<>();
	private final Map<String, Integer> userIds = new ConcurrentHashMap<>();
	private final AtomicInteger nextUserId = new AtomicInteger(12);

	private SessionMgr() {
	}

	/**
	 * The password and authentication arguments are ignored here, so any user name with a CMS name
	 * signs in; the SDK checks the credentials against the CMS and throws SDKException when they
	 * fail.
	 */
	public IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException {
		if (user == null || user.isEmpty())
			throw new SDKException("Logon failed: no user name given");
		if (cms == null || cms.isEmpty())
			throw new SDKException("Logon failed: no CMS given");
		UserInfo info = new UserInfo(user, userIds.computeIfAbsent(user, u -> nextUserId.getAndIncrement()));
		return open(info, Locale.getDefault(), cms, true);
	}

	public IEnterpriseSession getSession(String serializedSession) throws SDKException {
		if (serializedSession == null || serializedSession.isEmpty())
			throw new SDKException("No serialized session given");
		EnterpriseSession session = sessions.get(serializedSession);
		if (session == null)
			throw new SDKException("Unknown or logged off session: " + serializedSession);
		return session;
	}

	EnterpriseSession open(UserInfo info, Locale locale, String cms, boolean serverLogon) {
		EnterpriseSession session = new EnterpriseSession(info, locale, cms, cms + "@" + UUID.randomUUID(), serverLogon);
		sessions.put(session.serialized, session);
		return session;
	}

	public void registerService(String name, Function<IEnterpriseSession, Object> factory) {
		services.put(name, factory);
	}

	Function<IEnterpriseSession, Object> service(String name) {
		return services.get(name);
	}
}
