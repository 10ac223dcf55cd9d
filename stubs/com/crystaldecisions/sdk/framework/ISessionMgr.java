/* Stand-in for the enterprise SDK's session manager: sign-in and lookup of serialized sessions. */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ISessionMgr {
	IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException;
	IEnterpriseSession getSession(String serializedSession) throws SDKException;
}
