/* Stand-in for the query technique's view of a universe: what the SQL generator reads of business objects (bindings,
   tables, types, measures, set aliases) and of the data foundation (tables and joins). */
package com.torvevia.semanticlayer.qt.internal;

import com.torvevia.mds.datafoundation.DataFoundation;
import com.torvevia.mds.datafoundation.Join;
import com.torvevia.mds.datafoundation.Table;
import com.torvevia.mds.services.helpers.BindingHelper;
import com.torvevia.mds.services.helpers.RelationalUniverseHelper;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.binding.SQLBinding;
import com.torvevia.mds.universe.business.AggregationFunction;
import com.torvevia.mds.universe.business.BusinessItem;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.mds.universe.business.BusinessSetAlias;
import com.torvevia.mds.universe.business.Measure;
import com.torvevia.semanticlayer.qt.QTException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class UniverseModel {
	/** How constants compared with an object are written. */
	enum Kind {
		STRING, NUMBER, DATE, BOOLEAN
	}

	/** An object's select expression (a measure's aggregated), its restriction and tables. */
	static final class Binding {
		final String select;
		final String where;
		final Collection<Table> tables;

		Binding(String select, String where, Collection<Table> tables) {
			this.select = select;
			this.where = where;
			this.tables = tables;
		}
	}

	private final Universe universe;

	UniverseModel(Universe universe) {
		this.universe = universe;
	}

	Binding binding(String identifier) throws QTException {
		BusinessObject object = object(identifier);
		SQLBinding binding = BindingHelper.getBinding(object);
		if (binding == null || binding.getSelect() == null || binding.getSelect().isBlank())
			throw new QTException("The business object " + name(object) + " has no SQL binding");
		String select = binding.getSelect();
		if (object instanceof Measure && ((Measure) object).getAggregation() != null
				&& ((Measure) object).getAggregation() != AggregationFunction.NONE)
			select = ((Measure) object).getAggregation().name() + "(" + select + ")";
		return new Binding(select, binding.getWhere(), RelationalUniverseHelper.getTables(binding));
	}

	boolean isAggregate(String identifier) {
		return universe.getBusinessItemFromIdentifier(identifier) instanceof Measure;
	}

	Kind kind(String identifier) {
		BusinessItem item = universe.getBusinessItemFromIdentifier(identifier);
		if (!(item instanceof BusinessObject) || ((BusinessObject) item).getDataType() == null)
			return Kind.STRING;
		switch (((BusinessObject) item).getDataType()) {
		case NUMERIC:
			return Kind.NUMBER;
		case DATE:
		case DATE_TIME:
			return Kind.DATE;
		case BOOLEAN:
			return Kind.BOOLEAN;
		default:
			return Kind.STRING;
		}
	}

	/**
	 * The SELECT of a set alias's members: its binding's select when that is a whole query, else the select
	 * expression over the binding's tables, restricted by its where.
	 */
	String setAliasSelect(String identifier) throws QTException {
		BusinessObject object = object(identifier);
		if (!(object instanceof BusinessSetAlias))
			throw new QTException("The business object " + name(object) + " is no business set alias");
		SQLBinding binding = BindingHelper.getBinding(object);
		if (binding == null || binding.getSelect() == null || binding.getSelect().isBlank())
			throw new QTException("The business set alias " + name(object) + " has no SQL binding");
		String select = binding.getSelect().trim();
		if (select.regionMatches(true, 0, "SELECT", 0, 6) && (select.length() == 6 || !Character.isLetterOrDigit(select.charAt(6))))
			return select;
		Collection<Table> tables = RelationalUniverseHelper.getTables(binding);
		if (tables.isEmpty())
			throw new QTException("The business set alias " + name(object) + " names no table");
		String sql = "SELECT " + select + " FROM " + from(tables, false);
		return binding.getWhere() == null || binding.getWhere().isBlank() ? sql : sql + " WHERE " + binding.getWhere();
	}

	/**
	 * The FROM clause: the tables (the same name counts once), joined along the shortest join paths of the data
	 * foundation.
	 */
	String from(Collection<Table> tables, boolean qualify) throws QTException {
		Map<String, Table> wanted = new LinkedHashMap<>();
		for (Table table : tables)
			wanted.putIfAbsent(key(table), table);
		if (wanted.isEmpty())
			throw new QTException("The query names no table");
		Map<String, List<Join>> graph = new HashMap<>();
		for (Join join : dataFoundation().getJoins())
			if (join.getLeftTable() != null && join.getRightTable() != null) {
				graph.computeIfAbsent(key(join.getLeftTable()), t -> new ArrayList<>()).add(join);
				graph.computeIfAbsent(key(join.getRightTable()), t -> new ArrayList<>()).add(join);
			}
		Set<String> joined = new LinkedHashSet<>();
		StringBuilder sql = new StringBuilder();
		for (Map.Entry<String, Table> target : wanted.entrySet()) {
			if (joined.isEmpty()) {
				joined.add(target.getKey());
				sql.append(tableName(target.getValue(), qualify));
				continue;
			}
			if (joined.contains(target.getKey()))
				continue;
			// breadth first from the tables joined so far to the target
			Map<String, Join> reachedBy = new HashMap<>();
			Map<String, Table> reached = new HashMap<>();
			Deque<String> queue = new ArrayDeque<>(joined);
			while (!queue.isEmpty() && !reachedBy.containsKey(target.getKey())) {
				String table = queue.poll();
				for (Join join : graph.getOrDefault(table, List.of())) {
					Table other = key(join.getLeftTable()).equals(table) ? join.getRightTable() : join.getLeftTable();
					if (!joined.contains(key(other)) && !reachedBy.containsKey(key(other))) {
						reachedBy.put(key(other), join);
						reached.put(key(other), other);
						queue.add(key(other));
					}
				}
			}
			if (!reachedBy.containsKey(target.getKey()))
				throw new QTException("No join path in the data foundation from " + joined.iterator().next() + " to "
						+ target.getValue().getName());
			List<String> path = new ArrayList<>();
			for (String table = target.getKey(); !joined.contains(table);) {
				path.add(0, table);
				Join join = reachedBy.get(table);
				table = key(join.getLeftTable()).equals(table) ? key(join.getRightTable()) : key(join.getLeftTable());
			}
			for (String table : path) {
				sql.append("\n  INNER JOIN ").append(tableName(reached.get(table), qualify)).append(" ON (")
						.append(reachedBy.get(table).getExpression()).append(")");
				joined.add(table);
			}
		}
		return sql.toString();
	}

	private static String key(Table table) {
		return table.getName() == null ? "" : table.getName().toUpperCase(Locale.ROOT);
	}

	private static String tableName(Table table, boolean qualify) {
		StringBuilder name = new StringBuilder();
		if (qualify && table.getQualifier() != null && !table.getQualifier().isEmpty())
			name.append(table.getQualifier()).append('.');
		if (qualify && table.getOwner() != null && !table.getOwner().isEmpty())
			name.append(table.getOwner()).append('.');
		return name.append(table.getName()).toString();
	}

	private DataFoundation dataFoundation() throws QTException {
		if (universe.getBindingSets().isEmpty() || universe.getBindingSets().get(0).getDataFoundation() == null)
			throw new QTException("The universe has no data foundation");
		return universe.getBindingSets().get(0).getDataFoundation();
	}

	private BusinessObject object(String identifier) throws QTException {
		BusinessItem item = universe.getBusinessItemFromIdentifier(identifier);
		if (!(item instanceof BusinessObject))
			throw new QTException("No business object " + identifier + " in the universe");
		return (BusinessObject) item;
	}

	private static String name(BusinessObject object) {
		return object.getName() == null ? object.getIdentifier() : object.getName();
	}
}
