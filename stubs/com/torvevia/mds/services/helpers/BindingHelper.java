/* Stand-in for the metadata services' binding helper: the SQL binding of a business item and the columns it names. */

package com.torvevia.mds.services.helpers;

import com.torvevia.mds.datafoundation.Column;
import com.torvevia.mds.universe.binding.SQLBinding;
import com.torvevia.mds.universe.business.BusinessItem;
import com.torvevia.mds.universe.business.BusinessObject;
import java.util.ArrayList;
import java.util.List;

public final class BindingHelper {
	private BindingHelper() {}

	/** The first binding of a business object, null for an item with none. */
	public static SQLBinding getBinding(BusinessItem item) {
		if (!(item instanceof BusinessObject) || ((BusinessObject) item).getBindings().isEmpty()) return null;
		return ((BusinessObject) item).getBindings().get(0);
	}

	/**
	 * The columns of the binding's select: with inExpressions, every column the select names; without, the column
	 * only when the select is that one column (an empty list for any other expression).
	 */
	public static List<Column> getColumns(SQLBinding binding, boolean inExpressions) {
		if (inExpressions) return RelationalUniverseHelper.getColumns(binding.getSelect(), RelationalUniverseHelper.getDataFoundation(binding));
		List<Column> columns = new ArrayList<>();
		Column column = RelationalUniverseHelper.getColumn(binding.getSelect(), RelationalUniverseHelper.getDataFoundation(binding));
		if (column != null) columns.add(column);
		return columns;
	}
}
