/* Stand-in for the semantic layer's business item: identifier and name; it knows the item that
   lists it (a folder, or the dimension of an attribute) once linked. */

package com.torvevia.mds.universe.business;

import com.torvevia.mds.universe.Universe;
import java.util.List;

public abstract class BusinessItem {
	private String identifier;
	private String name;
	private transient BusinessItem parent;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/** The folder or dimension that lists this item, null for the root folder or an unlinked item. */
	public BusinessItem getParent() { return parent; }

	/** The folder that lists this item, null when its parent is a dimension or it is unlinked. */
	public Folder getParentFolder() { return parent instanceof Folder ? (Folder) parent : null; }

	/** The universe whose root folder this item is under, null when unlinked. */
	public Universe getUniverse() { return parent == null ? null : parent.getUniverse(); }

	void link(BusinessItem parent) { this.parent = parent; }

	/** Adds this item and the items below it to the list, depth first. */
	void collect(List<BusinessItem> items) {}
}
