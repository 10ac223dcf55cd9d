/* Stand-in for the enterprise SDK's plugin info: the kind of info object a plugin makes. */
package com.crystaldecisions.sdk.occa.pluginmgr;

public interface IPluginInfo {
	String getProgID();
}
