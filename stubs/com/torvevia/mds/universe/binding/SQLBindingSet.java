/* Stand-in for the semantic layer's SQL binding set: binds the business layer to a data foundation. */

package com.torvevia.mds.universe.binding;

import com.torvevia.mds.datafoundation.DataFoundation;

public class SQLBindingSet {
	private DataFoundation dataFoundation;

	public DataFoundation getDataFoundation() { return dataFoundation; }
	public void setDataFoundation(DataFoundation dataFoundation) { this.dataFoundation = dataFoundation; }
}
