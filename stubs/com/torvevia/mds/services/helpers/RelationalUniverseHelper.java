/* Stand-in for the metadata services' relational universe helper: the data foundation columns and tables that SQL
   binding expressions name (TABLE.COLUMN, "TABLE"."COLUMN", OWNER.TABLE.COLUMN; string literals skipped). */

package com.torvevia.mds.services.helpers;

import com.torvevia.mds.datafoundation.Column;
import com.torvevia.mds.datafoundation.DataFoundation;
import com.torvevia.mds.datafoundation.Table;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.binding.SQLBinding;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RelationalUniverseHelper {
	private static final String IDENTIFIER = "(?:\"(?:[^\"]|\"\")*\"|[A-Za-z_][A-Za-z0-9_$#]*)";
	private static final Pattern PART = Pattern.compile(IDENTIFIER);
	/** A string literal (skipped) or a dotted chain of at least two identifiers. */
	private static final Pattern REFERENCE = Pattern.compile("'(?:[^']|'')*'|" + IDENTIFIER + "(?:\\s*\\.\\s*" + IDENTIFIER + ")+");

	private RelationalUniverseHelper() {}

	/** Every table the binding names: those of the columns in its select and where expressions, then its extra tables. */
	public static Collection<Table> getTables(SQLBinding binding) {
		Set<Table> tables = new LinkedHashSet<>();
		DataFoundation dataFoundation = getDataFoundation(binding);
		for (String expression : new String[] { binding.getSelect(), binding.getWhere() })
			for (Column column : getColumns(expression, dataFoundation)) tables.add(column.getTable());
		tables.addAll(binding.getExtraTables());
		return tables;
	}

	/** The data foundation of the universe that the binding's business object belongs to, null when unlinked. */
	public static DataFoundation getDataFoundation(SQLBinding binding) {
		Universe universe = binding.getBusinessObject() == null ? null : binding.getBusinessObject().getUniverse();
		return universe == null || universe.getBindingSets().isEmpty() ? null : universe.getBindingSets().get(0).getDataFoundation();
	}

	/** The data foundation columns that the expression names, in order, each once. */
	public static List<Column> getColumns(String expression, DataFoundation dataFoundation) {
		List<Column> columns = new ArrayList<>();
		if (expression == null || dataFoundation == null) return columns;
		Matcher matcher = REFERENCE.matcher(expression);
		while (matcher.find()) {
			Column column = resolve(matcher.group(), dataFoundation);
			if (column != null && !columns.contains(column)) columns.add(column);
		}
		return columns;
	}

	/** The column that a whole expression is (a single column reference, blanks around it allowed), else null. */
	public static Column getColumn(String expression, DataFoundation dataFoundation) {
		if (expression == null || dataFoundation == null) return null;
		Matcher matcher = REFERENCE.matcher(expression.trim());
		return matcher.matches() ? resolve(matcher.group(), dataFoundation) : null;
	}

	private static Column resolve(String reference, DataFoundation dataFoundation) {
		if (reference.startsWith("'")) return null;
		List<String> parts = new ArrayList<>();
		Matcher part = PART.matcher(reference);
		while (part.find()) {
			String name = part.group();
			parts.add(name.startsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name);
		}
		Table table = dataFoundation.getTable(parts.get(parts.size() - 2));
		return table == null ? null : table.getColumn(parts.get(parts.size() - 1));
	}
}
