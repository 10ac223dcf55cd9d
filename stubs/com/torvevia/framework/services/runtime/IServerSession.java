/* Stand-in for the processing server's own session, which a hosted service wraps into an enterprise session. */
package com.torvevia.framework.services.runtime;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.security.IUserInfo;

public interface IServerSession {
	String getSessionID() throws SDKException;
	IUserInfo getUserInfo();
	boolean isServerLogonSession();
	boolean isSessionExpired();
	boolean isSessionLoggedOff();
	boolean isUserDefaultLocale();
	String getUserURI() throws SDKException;
}
