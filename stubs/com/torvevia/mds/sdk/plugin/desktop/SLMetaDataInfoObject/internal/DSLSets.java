/* Stand-in for the DSL.Sets info object plugin: the CMS object of a sets container and of its history instances. */
package com.torvevia.mds.sdk.plugin.desktop.SLMetaDataInfoObject.internal;

import java.util.LinkedHashMap;

import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.properties.IProperties;

public class DSLSets implements IInfoObject {
	public static final String KIND = "DSL.Sets";

	private final int id;
	private final String cuid;
	private String title;
	private int parentID;
	private final IProperties properties = new Properties();

	public DSLSets(int id, String cuid) {
		this.id = id;
		this.cuid = cuid;
	}

	public int getID() {
		return id;
	}

	public String getCUID() {
		return cuid;
	}

	public String getKind() {
		return KIND;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public IProperties properties() {
		return properties;
	}

	private static final class Properties extends LinkedHashMap<Integer, Object> implements IProperties {
		private static final long serialVersionUID = 1L;

		/**
		 * Puts the value under its id and ignores flags, unlike the SDK's property bag, which
		 * keeps the flags with the added property.
		 */
		public synchronized void add(Integer id, Object value, int flags) {
			put(id, value);
		}
	}
}
