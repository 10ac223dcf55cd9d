/* Stand-in for the semantic layer's dimension: a business object with attributes, one of them its primary key. */

package com.torvevia.mds.universe.business;

import java.util.ArrayList;
import java.util.List;

public class Dimension extends BusinessObject {
	private List<Attribute> attributes;

	public List<Attribute> getAttributes() {
		if (attributes == null) attributes = new ArrayList<>();
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) { this.attributes = attributes; }

	@Override
	void link(BusinessItem parent) {
		super.link(parent);
		for (Attribute attribute : getAttributes()) attribute.link(this);
	}

	@Override
	void collect(List<BusinessItem> items) {
		for (Attribute attribute : getAttributes()) items.add(attribute);
	}
}
