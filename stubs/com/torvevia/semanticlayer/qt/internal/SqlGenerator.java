/* Stand-in for the query technique SQL generator: ANSI SQL of a query spec, computed from the universe's business
   objects, their SQL bindings and the data foundation's tables and joins. */
package com.torvevia.semanticlayer.qt.internal;

import com.sap.sl.parameter.FlatValue;
import com.sap.sl.queryspec.AggregateFunctionType;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.BooleanQueryProperty;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.Condition;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.Operand;
import com.sap.sl.queryspec.PromptOperand;
import com.sap.sl.queryspec.QueryParameters;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.SamplingMode;
import com.sap.sl.queryspec.SetComparisonCondition;
import com.sap.sl.queryspec.SubQueryOperand;
import com.torvevia.mds.datafoundation.Table;
import com.torvevia.semanticlayer.qt.QTException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlGenerator {
	private static final Pattern VARIABLE = Pattern.compile("@Variable\\(\\s*'([^']*)'\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");
	private static final Pattern ISO_DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
	private static final Pattern ISO_TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?");
	/** Date literals as the syntaxes write them: DATE '...', TIMESTAMP '...', TO_DATE('...', '...'), TO_TIMESTAMP(...). */
	private static final Pattern DATE_LITERAL = Pattern.compile(
			"(?i)(DATE|TIMESTAMP)\\s*'[0-9 :.T-]+'|TO_(DATE|TIMESTAMP)\\(\\s*'[0-9 :.T-]+'\\s*(,\\s*'[A-Za-z0-9 :.-]+'\\s*)?\\)");

	private final UniverseModel model;
	private final Map<String, List<String>> answers;
	private final Function<String, String> variables;
	private boolean qualify;
	private boolean prompts;
	private boolean hasVariables;

	/**
	 * @param universe universe whose objects the queries name
	 * @param answers values per parameter identifier, or null to leave prompts as @Prompt markers
	 * @param variables values of session variables, or null to leave them as @Variable markers
	 */
	public SqlGenerator(com.torvevia.mds.universe.Universe universe, Map<String, List<String>> answers,
			Function<String, String> variables) {
		this.model = new UniverseModel(universe);
		this.answers = answers;
		this.variables = variables;
	}

	/** True when the last generated query has a prompt left as a marker. */
	public boolean hasPrompts() {
		return prompts;
	}

	/** True when the last generated query has a session variable left as a marker. */
	public boolean hasVariables() {
		return hasVariables;
	}

	/** The SQL of the spec's first query. */
	public String generate(QuerySpec spec) throws QTException {
		if (spec.getQueries().isEmpty())
			throw new QTException("The query specification has no query");
		prompts = false;
		hasVariables = false;
		qualify = spec.isAddQualifier();
		QueryParameters parameters = spec.getQueryParameters();
		BooleanQueryProperty groupBy = parameters == null ? null : parameters.getAddAlwaysGroupBy();
		boolean alwaysGroupBy = groupBy != null && groupBy.isActivated() && groupBy.isValue();
		String sql = select(spec.getQueries().get(0), alwaysGroupBy);
		if (parameters != null && parameters.getSamplingMode() != null && parameters.getSamplingMode() != SamplingMode.NONE
				&& parameters.getSampleSize() > 0)
			sql += (parameters.getSamplingMode() == SamplingMode.RANDOM ? "\nORDER BY RAND()" : "\nORDER BY 1")
					+ "\nFETCH FIRST " + parameters.getSampleSize() + " ROWS ONLY";
		return sql;
	}

	/** One SELECT: its own FROM (the tables of the objects it names, joined), WHERE, GROUP BY and HAVING. */
	private String select(BOQuery query, boolean alwaysGroupBy) throws QTException {
		if (query.getResultObjects().isEmpty())
			throw new QTException("The query has no result object");
		Scope scope = new Scope();
		List<String> items = new ArrayList<>();
		List<String> groupBy = new ArrayList<>();
		boolean aggregated = false;
		for (ResultObject result : query.getResultObjects()) {
			String expression = scope.object(result.getIdentifier());
			boolean measure = model.isAggregate(result.getIdentifier());
			aggregated |= measure;
			items.add(result.getAliasName() == null || result.getAliasName().isEmpty() ? expression
					: expression + " AS " + result.getAliasName());
			if (!measure)
				groupBy.add(expression);
		}
		List<String> where = new ArrayList<>();
		List<String> having = new ArrayList<>();
		ConditionTreeNode root = query.getConditionPart() == null ? null : query.getConditionPart().getConditionTree();
		for (ConditionTreeNode part : conjuncts(root, new ArrayList<>())) {
			String text = node(part, scope);
			if (text != null)
				(isAggregate(part) ? having : where).add(text);
		}
		List<String> levels = new ArrayList<>();
		if (query instanceof BOSubQuery)
			for (String level : ((BOSubQuery) query).getAggregationLevels())
				levels.add(scope.object(level));
		where.addAll(0, scope.restrictions);
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", items));
		sql.append("\nFROM ").append(model.from(scope.tables, qualify));
		if (!where.isEmpty())
			sql.append("\nWHERE ").append(String.join("\n  AND ", where));
		if (!levels.isEmpty())
			sql.append("\nGROUP BY ").append(String.join(", ", levels));
		else if ((alwaysGroupBy || aggregated || !having.isEmpty()) && !groupBy.isEmpty())
			sql.append("\nGROUP BY ").append(String.join(", ", groupBy));
		if (!having.isEmpty())
			sql.append("\nHAVING ").append(String.join("\n  AND ", having));
		return sql.toString();
	}

	/** The parts of a condition tree that AND nodes join, each to go to WHERE or HAVING. */
	private static List<ConditionTreeNode> conjuncts(ConditionTreeNode node, List<ConditionTreeNode> parts) {
		if (node instanceof ConditionOperatorNode && node.getCondition() == null
				&& ((ConditionOperatorNode) node).getLogicalOperator() == LogicalOperator.AND)
			for (ConditionTreeNode child : node.getChildren())
				conjuncts(child, parts);
		else if (node != null)
			parts.add(node);
		return parts;
	}

	/** A condition subtree as SQL, or null when it holds no condition. */
	private String node(ConditionTreeNode node, Scope scope) throws QTException {
		if (node.getCondition() != null)
			return condition(node.getCondition(), scope);
		List<String> parts = new ArrayList<>();
		for (ConditionTreeNode child : node.getChildren()) {
			String text = node(child, scope);
			if (text != null)
				parts.add(text);
		}
		if (parts.isEmpty())
			return null;
		if (parts.size() == 1)
			return parts.get(0);
		LogicalOperator operator = node instanceof ConditionOperatorNode ? ((ConditionOperatorNode) node).getLogicalOperator()
				: LogicalOperator.AND;
		return "(" + String.join(operator == LogicalOperator.OR ? "\n  OR " : "\n  AND ", parts) + ")";
	}

	/** True when the subtree compares an aggregate (a measure or an aggregate function): it goes to HAVING. */
	private boolean isAggregate(ConditionTreeNode node) {
		Condition condition = node.getCondition();
		if (condition instanceof ComparisonCondition) {
			ComparisonCondition comparison = (ComparisonCondition) condition;
			if (model.isAggregate(comparison.getItemIdentifier()) || (comparison.getAggregateFunctionType() != null
					&& comparison.getAggregateFunctionType() != AggregateFunctionType.NONE))
				return true;
		}
		for (ConditionTreeNode child : node.getChildren())
			if (isAggregate(child))
				return true;
		return false;
	}

	private String condition(Condition condition, Scope scope) throws QTException {
		if (!(condition instanceof ComparisonCondition))
			throw new QTException("Unsupported condition " + condition.getClass().getSimpleName());
		ComparisonCondition comparison = (ComparisonCondition) condition;
		ComparisonOperator operator = comparison.getComparisonOperator();
		String left = aggregate(comparison.getAggregateFunctionType(), scope.object(comparison.getItemIdentifier()));
		String text;
		if (comparison instanceof SetComparisonCondition) {
			String alias = ((SetComparisonCondition) comparison).getBusinessSetAliasIdentifier();
			if (operator != ComparisonOperator.IN_LIST && operator != ComparisonOperator.NOT_IN_LIST)
				throw new QTException("A business set condition compares with IN_LIST or NOT_IN_LIST, not " + operator);
			text = left + (operator == ComparisonOperator.IN_LIST ? " IN " : " NOT IN ") + "(" + substituteVariables(model.setAliasSelect(alias)) + ")";
		}
		else {
			text = comparison(comparison, operator, left, scope);
		}
		return comparison.isNot() ? "NOT (" + text + ")" : text;
	}

	private String comparison(ComparisonCondition comparison, ComparisonOperator operator, String left, Scope scope)
			throws QTException {
		switch (operator) {
		case IS_NULL:
			return left + " IS NULL";
		case NOT_IS_NULL:
			return left + " IS NOT NULL";
		default:
			break;
		}
		String item = comparison.getItemIdentifier();
		List<String> values = new ArrayList<>();
		boolean subQuery = false;
		for (Operand operand : comparison.getOperands()) {
			if (operand instanceof ConstantOperand)
				for (FlatValue member : ((ConstantOperand) operand).getMembers())
					values.add(literal(member.getValue(), item));
			else if (operand instanceof SubQueryOperand) {
				values.add("(" + select(((SubQueryOperand) operand).getSubQuery(), false) + ")");
				subQuery = true;
			}
			else if (operand instanceof PromptOperand)
				values.addAll(prompt((PromptOperand) operand, item));
			else
				throw new QTException("Unsupported operand " + operand.getClass().getSimpleName());
		}
		switch (operator) {
		case IN_LIST:
		case NOT_IN_LIST: {
			boolean in = operator == ComparisonOperator.IN_LIST;
			if (values.isEmpty())
				return in ? "1 = 0" : "1 = 1";
			String list = subQuery && values.size() == 1 ? values.get(0) : "(" + String.join(", ", values) + ")";
			return left + (in ? " IN " : " NOT IN ") + list;
		}
		case BETWEEN:
		case NOT_BETWEEN:
			if (values.size() != 2)
				throw new QTException(operator + " on " + item + " needs two values, not " + values.size());
			return left + (operator == ComparisonOperator.BETWEEN ? " BETWEEN " : " NOT BETWEEN ") + values.get(0) + " AND "
					+ values.get(1);
		default:
			if (values.size() != 1)
				throw new QTException(operator + " on " + item + " needs one value, not " + values.size());
			return left + " " + symbol(operator) + " " + values.get(0);
		}
	}

	private static String symbol(ComparisonOperator operator) throws QTException {
		switch (operator) {
		case EQUAL:
			return "=";
		case NOT_EQUAL:
			return "<>";
		case GREATER:
			return ">";
		case GREATER_OR_EQUAL:
			return ">=";
		case LESS:
			return "<";
		case LESS_OR_EQUAL:
			return "<=";
		case LIKE:
			return "LIKE";
		default:
			throw new QTException("Unsupported comparison operator " + operator);
		}
	}

	private static String aggregate(AggregateFunctionType function, String expression) {
		if (function == null || function == AggregateFunctionType.NONE)
			return expression;
		return (function == AggregateFunctionType.AVERAGE ? "AVG" : function.name()) + "(" + expression + ")";
	}

	/** The answered values of a prompt as literals, or its marker while unanswered. */
	private List<String> prompt(PromptOperand prompt, String item) throws QTException {
		String id = prompt.getParameterIdentifier();
		if (answers == null) {
			prompts = true;
			return List.of("@Prompt(" + quote(prompt.getQuestion() == null ? id : prompt.getQuestion()) + ", " + quote(id) + ")");
		}
		List<String> values = answers.get(id);
		if (values == null || values.isEmpty())
			throw new QTException("No answer for the prompt " + (prompt.getQuestion() == null ? id : prompt.getQuestion()));
		List<String> literals = new ArrayList<>();
		for (String value : values)
			literals.add(literal(value, item));
		return literals;
	}

	/** A constant as an SQL literal of the compared object's type. */
	private String literal(String value, String item) {
		if (value == null)
			return "NULL";
		String trimmed = value.trim();
		switch (model.kind(item)) {
		case NUMBER:
			if (NUMBER.matcher(trimmed).matches())
				return trimmed;
			break;
		case DATE:
			if (DATE_LITERAL.matcher(trimmed).matches())
				return trimmed;
			if (ISO_DATE.matcher(trimmed).matches())
				return "DATE '" + trimmed + "'";
			if (ISO_TIMESTAMP.matcher(trimmed).matches())
				return "TIMESTAMP '" + trimmed.replace('T', ' ') + "'";
			break;
		case BOOLEAN:
			if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false"))
				return trimmed.toUpperCase(java.util.Locale.ROOT);
			break;
		default:
			break;
		}
		return quote(value);
	}

	static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/** @Variable('NAME') in a binding: its value as a string literal, or kept as a marker. */
	private String substituteVariables(String sql) throws QTException {
		Matcher matcher = VARIABLE.matcher(sql);
		StringBuilder out = new StringBuilder();
		while (matcher.find()) {
			String replacement = matcher.group();
			if (variables == null)
				hasVariables = true;
			else {
				String value = variables.apply(matcher.group(1));
				if (value == null)
					throw new QTException("No value for the session variable " + matcher.group(1));
				replacement = quote(value);
			}
			matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(out);
		return out.toString();
	}

	/** What one SELECT names: its tables and the restrictions of its objects' bindings. */
	private final class Scope {
		final List<Table> tables = new ArrayList<>();
		final List<String> restrictions = new ArrayList<>();

		/** The select expression of an object, its tables and restriction taken into this SELECT. */
		String object(String identifier) throws QTException {
			UniverseModel.Binding binding = model.binding(identifier);
			tables.addAll(binding.tables);
			if (binding.where != null && !binding.where.isBlank()) {
				String where = "(" + substituteVariables(binding.where) + ")";
				if (!restrictions.contains(where))
					restrictions.add(where);
			}
			return substituteVariables(binding.select);
		}
	}
}
