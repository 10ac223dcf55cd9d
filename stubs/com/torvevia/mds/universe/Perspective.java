/* Stand-in for the semantic layer's perspective: a named view listing business items of the universe. */

package com.torvevia.mds.universe;

import com.torvevia.mds.universe.business.BusinessItem;
import java.util.ArrayList;
import java.util.List;

public class Perspective {
	private List<BusinessItem> includedItems;

	public List<BusinessItem> getIncludedItems() {
		if (includedItems == null) includedItems = new ArrayList<>();
		return includedItems;
	}

	public void setIncludedItems(List<BusinessItem> includedItems) { this.includedItems = includedItems; }
}
