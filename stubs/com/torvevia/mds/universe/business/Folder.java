/* Stand-in for the semantic layer's folder of business items. */

package com.torvevia.mds.universe.business;

import com.torvevia.mds.universe.Universe;
import java.util.ArrayList;
import java.util.List;

public class Folder extends BusinessItem {
	private List<BusinessItem> businessItems;
	private transient Universe universe;

	public List<BusinessItem> getBusinessItems() {
		if (businessItems == null) businessItems = new ArrayList<>();
		return businessItems;
	}

	public void setBusinessItems(List<BusinessItem> businessItems) { this.businessItems = businessItems; }

	/** Adds an item to this folder and links it (and what it holds) to the folder. */
	public <T extends BusinessItem> T addBusinessItem(T item) {
		getBusinessItems().add(item);
		item.link(this);
		return item;
	}

	@Override
	public Universe getUniverse() { return universe != null ? universe : super.getUniverse(); }

	/** Makes this folder the root of the universe and links everything below it. */
	public void linkAsRoot(Universe universe) {
		this.universe = universe;
		link(null);
	}

	@Override
	void link(BusinessItem parent) {
		super.link(parent);
		for (BusinessItem item : getBusinessItems()) item.link(this);
	}

	/** Every business item below this folder, depth first. */
	public List<BusinessItem> collectBusinessItems() {
		List<BusinessItem> items = new ArrayList<>();
		collect(items);
		return items;
	}

	@Override
	void collect(List<BusinessItem> items) {
		for (BusinessItem item : getBusinessItems()) {
			items.add(item);
			item.collect(items);
		}
	}
}
