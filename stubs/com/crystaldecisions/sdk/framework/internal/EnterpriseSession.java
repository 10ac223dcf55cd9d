/* Stand-in for the enterprise SDK's session: user, locale, serialized session, the info store and registered services; it is also the server and security session of the processing server. */
package com.crystaldecisions.sdk.framework.internal;

import java.util.Locale;
import java.util.function.Function;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoStore;
import com.crystaldecisions.sdk.occa.security.IUserInfo;
import com.crystaldecisions.sdk.occa.security.internal.ISecuritySession;
import com.torvevia.framework.services.runtime.IServerSession;

public final class EnterpriseSession implements IEnterpriseSession, IServerSession, ISecuritySession {
	private final IUserInfo userInfo;
	private final Locale locale;
	final String cms;
	final String serialized;
	private final boolean serverLogon;

	EnterpriseSession(IUserInfo userInfo, Locale locale, String cms, String serialized, boolean serverLogon) {
		this.userInfo = userInfo;
		this.locale = locale;
		this.cms = cms;
		this.serialized = serialized;
		this.serverLogon = serverLogon;
	}

	public IUserInfo getUserInfo() {
		return userInfo;
	}

	public Locale getSystemLocale() {
		return locale;
	}

	public String getSerializedSession() throws SDKException {
		return getSessionID();
	}

	public String getSessionID() throws SDKException {
		return serialized;
	}

	public Object getService(String name) throws SDKException {
		if ("InfoStore".equals(name))
			return InfoStore.forFolder(System.getProperty(InfoStore.FOLDER_PROPERTY));
		Function<IEnterpriseSession, Object> factory = SessionMgr.INSTANCE.service(name);
		if (factory == null)
			throw new SDKException("Unknown service: " + name);
		return factory.apply(this);
	}

	public boolean isServerLogonSession() {
		return serverLogon;
	}

	/**
	 * In this stub a session never counts as expired, and the next method never counts it as
	 * logged off; a real enterprise session reports both once it times out or is logged off.
	 */
	public boolean isSessionExpired() {
		return false;
	}

	public boolean isSessionLoggedOff() {
		return false;
	}

	public boolean isUserDefaultLocale() {
		return locale.equals(Locale.getDefault());
	}

	public String getUserURI() throws SDKException {
		return "cms://" + cms + "/users/" + userInfo.getUserID();
	}
}
