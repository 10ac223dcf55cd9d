/* Stand-in for the enterprise SDK's signed-in session. */
package com.crystaldecisions.sdk.framework;

import java.util.Locale;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.security.IUserInfo;

public interface IEnterpriseSession {
	IUserInfo getUserInfo();
	Locale getSystemLocale();
	String getSerializedSession() throws SDKException;
	/** "InfoStore", or a service registered with CrystalEnterprise.registerService. */
	Object getService(String name) throws SDKException;
}
