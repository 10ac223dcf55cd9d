package com.torvevia.sets.rebuildservice.query;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.rebuildservice.steps.VisualDataStepHelper;
import com.torvevia.sets.services.sql.ISyntax;

import java.util.Calendar;

/**
 * The Class SetDetailUpdateQueryBuilder.
 * Builds the update query that closes (sets the end date of) the open membership rows of a set
 * whose ids are no longer present in the temp table.
 *
 */
public class SetDetailUpdateQueryBuilder extends SetDetailBaseQueryBuilder
{

	
	/**
	 * Instantiates a new  update set detail query builder.
	 * Initializes all objects required for generating update query.
	 * @param segmentation BusinessSegmentation
	 * @param set BusinessSet
	 * @param queryHandler QueryExecutionHandler
	 * @param aliasGen AliasGenerator
	 * @param syntax ISyntax
	 * @param m13NTableName String
	 */

	public SetDetailUpdateQueryBuilder(final BusinessSegmentation segmentation,
			final BusinessSet set, final QueryExecutionHandler queryHandler,
			final AliasGenerator aliasGen, final ISyntax syntax,
			final String m13NTableName) 
	{
		super(segmentation, set, queryHandler, aliasGen, syntax, m13NTableName);
	}

	@Override
	protected void buildQueryString(final String sql)
	{
		handleUpdateSQLSetDetail(sql);
	}

	
	/**
	 * Handle update sql set detail.
	 * Builds the update of the end date for the set's open membership rows that have left the set
	 * and adds it as a pre SQL to the query handler.
	 *
	 * @param sql the sql
	 */
	private void handleUpdateSQLSetDetail(String sql)
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("UPDATE");
		stringBuffer.append("  ");
		stringBuffer.append(getSetMembershipTableName());
		stringBuffer.append("\n");
		stringBuffer.append(" SET ");
		stringBuffer.append("edate");
		stringBuffer.append("  ");
		stringBuffer.append("=");
		stringBuffer.append("  ");
		// The end date written is today's date after conversion to the segmentation's calendar
		// period, so rows closed in the same period all get the same end date.
		Calendar cal = SetRebuildServiceHelper.getTodaysDate(getSet());
		// Convert the date value as per the calendar period
		VisualDataStepHelper.getCalendarPeriodDate(getSegmentation(),cal,getSet(),false);
		// Construct the date constant to be used
		stringBuffer.append(this.getSyntax().getDateConstant(
				this.getDateFormat().format(cal.getTime())));
		stringBuffer.append("\n");
		stringBuffer.append(" WHERE ");
		stringBuffer.append("  ");
		stringBuffer.append("( ");
		stringBuffer.append("( ");
		stringBuffer.append("( ");
		stringBuffer.append(getSetMembershipTableName() + "."
				+ "set_uuid");
		stringBuffer.append("  ");
		stringBuffer.append("=");
		stringBuffer.append("  ");
		stringBuffer.append("'");
		stringBuffer.append(getSet().getIdentifier());
		stringBuffer.append("'");
		stringBuffer.append("  ");
		stringBuffer.append(" )");
		
		// Only open rows, those whose edate is the 2999-12-31 sentinel, are closed; rows already
		// closed keep their end date.
		stringBuffer.append("  AND  ");
		stringBuffer.append("( ");
		stringBuffer.append(getSetMembershipTableName() + "."
				+ "edate");
		stringBuffer.append("  ");
		stringBuffer.append("=");
		stringBuffer.append("  ");
		stringBuffer.append(getSyntax().getDateConstant(
				SetDetailTableHandler.INFINITY_DATE));
		stringBuffer.append(" )");
		stringBuffer.append(" )");

		// The set and open-row filters are repeated here as well as in the subquery, so the IN on
		// id alone can never close another set's rows or an older closed row with the same id.
		stringBuffer.append("  AND  ");
		stringBuffer.append("( ");
		stringBuffer.append("  ");
		stringBuffer.append(getSetMembershipTableName() + "."
				+ "id");
		stringBuffer.append(" )");
		stringBuffer.append(" IN ");
		stringBuffer.append("( ");
		// The subquery is appended to this same buffer; the two closing parentheses below end both
		// the IN list and the WHERE clause.
		buildSubQueryUpdate(stringBuffer);
		stringBuffer.append("\n");

		stringBuffer.append(" )");
		stringBuffer.append(" )");

		// Tagged LEAVERS and queued as pre SQL, not run here; when it runs depends on the query
		// handler.
		QueryModel model =  new QueryModel(SetQueryType.LEAVERS);
		model.setSql(stringBuffer.toString());
		getQueryHandler().addPreSQL(model);
	}


	/**
	 * Builds the sub query selecting the ids of the set's open membership rows
	 * that have no match in the temp table.
	 *
	 * @param subquery the subquery
	 * @return the string buffer
	 */
	private StringBuffer buildSubQueryUpdate(StringBuffer subquery)
	{
		// Two separate aliases are needed because the subquery reads the membership table again
		// under a name distinct from the unaliased outer table being updated.
		String alias = getAliasGen().getAlias();
		String tempTableAlias = getAliasGen().getAlias();
		subquery.append("SELECT ");
		subquery.append("  ");
		subquery.append(alias + "."
				+ "id");
		subquery.append(" AS ");
		subquery.append("id");
		subquery.append("\n");
		subquery.append("  ");
		subquery.append("FROM ");
		subquery.append("  ");
		subquery.append("( ");

		subquery.append(getSetMembershipTableName());
		subquery.append("  ");
		subquery.append(alias);
		subquery.append("  ");

		// The left outer join with the Is Null test below keeps only membership ids that have no
		// row in the temp table, i.e. members that left the set.
		subquery.append(" LEFT OUTER JOIN ");
		subquery.append("  ");
		subquery.append(getTempTable());
		subquery.append("  ");
		subquery.append(tempTableAlias);

		subquery.append("\n");
		subquery.append(" ON ");
		subquery.append("( ");
		subquery.append(alias + "."
				+ "id");
		subquery.append("  ");
		subquery.append("=");
		subquery.append(tempTableAlias + ".id ");
		subquery.append(" )");
		subquery.append(" )");
		subquery.append("\n");
		subquery.append(" WHERE ");
		subquery.append("( ");
		subquery.append("( ");
		subquery.append("( ");
		subquery.append(alias + ".set_uuid ");
		subquery.append("  ");
		subquery.append("=");
		subquery.append("  ");
		subquery.append("'");
		subquery.append(getSet().getIdentifier());
		subquery.append("'");
		subquery.append("  ");
		subquery.append(" )");
		
		subquery.append("  AND  ");
		subquery.append("( ");
		subquery.append(alias + "."
				+ "edate");
		subquery.append("  ");
		subquery.append("=");
		subquery.append("  ");
		subquery.append(getSyntax().getDateConstant(
				SetDetailTableHandler.INFINITY_DATE));
		subquery.append(" )");
		subquery.append(" )");
		subquery.append("\n");
		subquery.append("  AND  ");
		subquery.append("( ");
		subquery.append("  ");
		subquery.append(tempTableAlias + "." + "id");
		subquery.append("  ");
		subquery.append("Is Null");
		subquery.append("  ");
		subquery.append(" )");
		subquery.append(" )");
		
		// The same buffer that was passed in, now holding the subquery.
		return subquery;

	}

}
