/* Stand-in for the enterprise SDK's plugin manager. */
package com.crystaldecisions.sdk.occa.pluginmgr;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IPluginMgr {
	IPluginInfo getPluginInfo(String progID) throws SDKException;
}
