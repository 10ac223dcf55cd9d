/* Stand-in for the enterprise SDK's user info of a session. */
package com.crystaldecisions.sdk.occa.security;

public interface IUserInfo {
	String getUserName();
	int getUserID();
}
