/* Stand-in for the enterprise SDK's user info: name and numeric ID of the signed-in user. */
package com.crystaldecisions.sdk.framework.internal;

import com.crystaldecisions.sdk.occa.security.IUserInfo;

final class UserInfo implements IUserInfo {
	private final String name;
	private final int id;

	UserInfo(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getUserName() {
		return name;
	}

	public int getUserID() {
		return id;
	}
}
