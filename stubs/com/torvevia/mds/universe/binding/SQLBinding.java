/* Stand-in for the semantic layer's SQL binding of a business object: a select expression over data foundation
   columns (e.g. CUSTOMER.COUNTRY, or "CUSTOMER"."COUNTRY"), an optional where expression, and extra tables that the
   object needs besides those its expressions name. */

package com.torvevia.mds.universe.binding;

import com.torvevia.mds.datafoundation.Table;
import com.torvevia.mds.universe.business.BusinessObject;
import java.util.ArrayList;
import java.util.List;

public class SQLBinding {
	private String select;
	private String where;
	private List<Table> extraTables;
	private transient BusinessObject businessObject;

	public String getSelect() { return select; }
	public void setSelect(String select) { this.select = select; }
	public String getWhere() { return where; }
	public void setWhere(String where) { this.where = where; }

	public List<Table> getExtraTables() {
		if (extraTables == null) extraTables = new ArrayList<>();
		return extraTables;
	}


	/** The business object this binding belongs to, null when unlinked. */
	public BusinessObject getBusinessObject() { return businessObject; }

	/** Links this binding to its business object (done by the universe's relink). */
	public void linkTo(BusinessObject businessObject) { this.businessObject = businessObject; }
}
