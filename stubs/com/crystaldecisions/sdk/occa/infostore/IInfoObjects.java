/* Stand-in for the enterprise SDK's collection of info objects. */
package com.crystaldecisions.sdk.occa.infostore;

import java.util.List;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;

public interface IInfoObjects extends List<Object> {
	/** Adds a new instance of the plugin's kind and returns it. */
	IInfoObject add(IPluginInfo plugin) throws SDKException;
}
