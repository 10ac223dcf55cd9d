/* Stand-in for the semantic layer's universe: business layer (a root folder of folders, dimensions, attributes,
   measures), binding sets over a data foundation, perspectives. A JavaBean written by java.beans.XMLEncoder; after
   XMLDecoder (or after building it by hand) call relink() so that children know their parents. */

package com.torvevia.mds.universe;

import com.torvevia.mds.universe.binding.SQLBindingSet;
import com.torvevia.mds.universe.business.BusinessItem;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.mds.universe.business.Folder;
import java.util.ArrayList;
import java.util.List;

public class Universe {
	private String identifier;
	private String businessName;
	private Folder rootFolder;
	private List<SQLBindingSet> bindingSets;
	private List<Perspective> perspectives;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getBusinessName() { return businessName; }
	public void setBusinessName(String businessName) { this.businessName = businessName; }

	/** The folder that holds the business layer's top items; it is no part of item paths. Created when absent. */
	public Folder getRootFolder() {
		if (rootFolder == null) setRootFolder(new Folder());
		return rootFolder;
	}

	public void setRootFolder(Folder rootFolder) {
		this.rootFolder = rootFolder;
		if (rootFolder != null) rootFolder.linkAsRoot(this);
	}

	/** The binding sets; the first one's data foundation is the one queries run on. */
	public List<SQLBindingSet> getBindingSets() {
		if (bindingSets == null) bindingSets = new ArrayList<>();
		return bindingSets;
	}

	public void setBindingSets(List<SQLBindingSet> bindingSets) { this.bindingSets = bindingSets; }

	public List<Perspective> getPerspectives() {
		if (perspectives == null) perspectives = new ArrayList<>();
		return perspectives;
	}

	public void setPerspectives(List<Perspective> perspectives) { this.perspectives = perspectives; }

	/** Every business item below the root folder (folders, dimensions with their attributes, measures, aliases), depth first. */
	public List<BusinessItem> collectBusinessItems() {
		return getRootFolder().collectBusinessItems();
	}

	public BusinessItem getBusinessItemFromIdentifier(String identifier) {
		if (identifier == null) return null;
		for (BusinessItem item : collectBusinessItems())
			if (identifier.equals(item.getIdentifier())) return item;
		return null;
	}

	/** The business object with this identifier, null when there is none or the item is a folder. */
	public BusinessObject getBusinessObjectFromIdentifier(String identifier) {
		BusinessItem item = getBusinessItemFromIdentifier(identifier);
		return item instanceof BusinessObject ? (BusinessObject) item : null;
	}

	/** Sets the parent links of the whole model (items, bindings, tables, columns) from its lists. */
	public void relink() {
		getRootFolder().linkAsRoot(this);
		for (SQLBindingSet bindingSet : getBindingSets())
			if (bindingSet.getDataFoundation() != null) bindingSet.getDataFoundation().relink();
	}
}
