/* Stand-in for the enterprise SDK's security session, as the processing server hands it to a service. */
package com.crystaldecisions.sdk.occa.security.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.security.IUserInfo;

public interface ISecuritySession {
	String getSessionID() throws SDKException;
	IUserInfo getUserInfo();
	boolean isSessionExpired();
	boolean isSessionLoggedOff();
	boolean isUserDefaultLocale();
	String getUserURI() throws SDKException;
}
