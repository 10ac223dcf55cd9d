/* Stand-in for the semantic layer's business object: a data type and SQL bindings (the first one is used). */

package com.torvevia.mds.universe.business;

import com.torvevia.mds.universe.binding.SQLBinding;
import java.util.ArrayList;
import java.util.List;

public abstract class BusinessObject extends BusinessItem {
	private DataType dataType;
	private List<SQLBinding> bindings;

	public DataType getDataType() { return dataType; }
	public void setDataType(DataType dataType) { this.dataType = dataType; }

	public List<SQLBinding> getBindings() {
		if (bindings == null) bindings = new ArrayList<>();
		return bindings;
	}

	public void setBindings(List<SQLBinding> bindings) { this.bindings = bindings; }

	@Override
	void link(BusinessItem parent) {
		super.link(parent);
		for (SQLBinding binding : getBindings()) binding.linkTo(this);
	}
}
