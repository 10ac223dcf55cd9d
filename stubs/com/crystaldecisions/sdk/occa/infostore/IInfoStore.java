/* Stand-in for the enterprise SDK's info store (the CMS repository of info objects). */
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;

public interface IInfoStore {
	IInfoObjects query(String statement) throws SDKException;
	IInfoObjects newInfoObjectCollection();
	IPluginMgr getPluginMgr();
	void commit(IInfoObjects objects) throws SDKException;
}
