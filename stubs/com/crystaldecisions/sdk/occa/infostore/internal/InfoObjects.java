/* Stand-in for the enterprise SDK's collection of info objects; new instances get their ID and CUID from the store. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import java.util.ArrayList;
import java.util.UUID;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;
import com.torvevia.mds.sdk.plugin.desktop.SLMetaDataInfoObject.internal.DSLSets;

final class InfoObjects extends ArrayList<Object> implements IInfoObjects {
	private static final long serialVersionUID = 1L;
	private final transient InfoStore store;

	InfoObjects(InfoStore store) {
		this.store = store;
	}

	/**
	 * Only the DSLSets kind can be added in this stub; the SDK adds an instance of any installed
	 * plugin kind.
	 */
	public IInfoObject add(IPluginInfo plugin) throws SDKException {
		if (plugin == null || !DSLSets.KIND.equals(plugin.getProgID()))
			throw new SDKException("No plugin for kind " + (plugin == null ? null : plugin.getProgID()));
		DSLSets object = new DSLSets(store.nextId(), UUID.randomUUID().toString());
		add(object);
		return object;
	}
}
