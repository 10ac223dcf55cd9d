/* Stand-in for the enterprise SDK's info object: an ID, a CUID, a kind, a title, a parent and properties. */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.properties.IProperties;

public interface IInfoObject {
	int getID();
	String getCUID();
	String getKind();
	String getTitle();
	void setTitle(String title);
	int getParentID();
	void setParentID(int parentID);
	IProperties properties();
}
