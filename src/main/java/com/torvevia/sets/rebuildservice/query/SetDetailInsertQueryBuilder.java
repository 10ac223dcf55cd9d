/*
 * Builds the SQL INSERT that adds a set's members to the membership table and queues it on the
 * query handler as pre-SQL of type JOINERS. Each row gets the set identifier and an id read from
 * the temp table or from the step SQL used as a derived table. Calendar sets also get a start date
 * for the current period and an infinity end date. On a rebuild, an anti-join or EXCEPT is added
 * so that only ids not already current members of the set are inserted. Oracle uses a (+) comma
 * join, SAP HANA uses EXCEPT, and other syntaxes use a LEFT OUTER JOIN.
 */
package com.torvevia.sets.rebuildservice.query;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.SetType;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.helpers.TableHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.rebuildservice.steps.VisualDataStepHelper;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.sql.OracleSyntax;
import com.torvevia.sets.services.sql.SAPHANASyntax;

import java.util.Calendar;

/**
 * class to do insert operation in the data table according to the sql statement
 * passed
 * 
 * 
 */
public class SetDetailInsertQueryBuilder extends SetDetailBaseQueryBuilder
{

    /**
     * Constructor of Class SetDetailInsertQueryBuilder
     * 
     * @param segmentation
     *            Segmentation to be operated
     * @param set
     *            Set to be operated
     * @param queryHandler
     *            Handler for queries
     * @param aliasGen
     *            AliasGenerator referenced
     * @param syntax
     *            Specific Database syntax
     * @param m13NTableName
     *            Data table
     */
    public SetDetailInsertQueryBuilder(BusinessSegmentation segmentation,
            BusinessSet set, QueryExecutionHandler queryHandler,
            AliasGenerator aliasGen, ISyntax syntax, String m13NTableName)
    {
        super(segmentation, set, queryHandler, aliasGen, syntax, m13NTableName);
    }

    /**
     * @see com.torvevia.sets.rebuildservice.query.SetDetailBaseQueryBuilder#buildQueryString(java.lang.String)
     */
    @Override
    protected void buildQueryString(String sql)
        throws SetRebuildServiceException
    {

        // The step SQL is passed through. It is embedded only when the builder is not using the
        // temp table and the statement is not a HANA rebuild.
        handleInsertSetDetail(sql);
    }

    // Inserts the members of the set; on rebuild only the ids not yet present
    private void handleInsertSetDetail(String sql)
    {
        StringBuffer stringBuffer = new StringBuffer();
        // One alias names the source rows in both the SELECT and the rebuild join, so the join
        // conditions refer to the same rows the SELECT reads.
        String basicSubQueryAlias = getAliasGen().getAlias();

        // The SELECT part is built first and the INSERT column list is put in front of it at the
        // end. This call passes false, so DISTINCT is not written.
        stringBuffer = wrapWithSubQuerySelect(basicSubQueryAlias, stringBuffer,
                sql, false);

        String query = "INSERT INTO " + getSetMembershipTableName() + " ( "
                + SetDetailTableHandler.SET_UUID + " , " + SetDetailTableHandler.ID;

        // Calendar sets also get start and end date columns, which line up with the F1 and F2
        // values the SELECT appends; the column list and the SELECT must change together.
        if (SetType.CALENDAR.equals(getSet().getType()))
        {
            query = query + ", " + SetDetailTableHandler.SDATE + ", "
                    + SetDetailTableHandler.EDATE + " ";
        }

        query = query + ")\n";

        // On a first build every source id is inserted. On a rebuild each syntax appends its own
        // way of skipping ids that are already current members of this set.
        if (isRebuild())
        {
            if (getSyntax() instanceof OracleSyntax)
            {
                stringBuffer = wrapWithOracleJoinerSubQuery(basicSubQueryAlias,
                        stringBuffer, sql);

            }
            else if (getSyntax() instanceof SAPHANASyntax)
            {
                stringBuffer = wrapWithHANAJoinerSubQuery(basicSubQueryAlias,
                        stringBuffer, sql);
                
            }
            else
            {
                stringBuffer = wrapWithJoinerSubQuery(basicSubQueryAlias,
                        stringBuffer, sql);
            }
        }

        query = query + stringBuffer.toString();
        // The INSERT is only queued here; the handler runs it later.
        QueryModel model = new QueryModel(SetQueryType.JOINERS);
        model.setSql(query);
        getQueryHandler().addPreSQL(model);

    }

    // insert new items: left outer join against the current members and keep
    // the rows without a match
    private StringBuffer wrapWithJoinerSubQuery(String basicSubQueryAlias,
            StringBuffer joinerSubQuery, String queryString)
    {
        // Continues the FROM clause that wrapWithSubQuerySelect left open with a parenthesis for
        // non-Oracle rebuilds, and the second closer below matches it. The membership table is
        // joined under a fresh alias on equal id, this set's identifier and the infinity end date.
        joinerSubQuery.append(" LEFT OUTER JOIN ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(getSetMembershipTableName());
        joinerSubQuery.append("  ");
        String subQueryAlias = getAliasGen().getAlias();
        joinerSubQuery.append(subQueryAlias);
        joinerSubQuery.append("\n");
        joinerSubQuery.append(" ON ");
        joinerSubQuery.append("( ");
        joinerSubQuery.append(basicSubQueryAlias + ".id  ");
        joinerSubQuery.append("=");
        joinerSubQuery
                .append(subQueryAlias + ".id ");

        joinerSubQuery.append("AND");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(subQueryAlias + ".set_uuid ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("=");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("'");
        joinerSubQuery.append(getSet().getIdentifier());
        joinerSubQuery.append("'");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("AND");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(subQueryAlias + ".edate");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("=");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("'");
        // The end date is compared with the infinity date written as a quoted string literal,
        // whereas the Oracle and HANA forms use the syntax's date constant.
        joinerSubQuery.append(SetDetailTableHandler.INFINITY_DATE);
        joinerSubQuery.append("'");

        joinerSubQuery.append(" )");
        joinerSubQuery.append(" )");

        // where no current member matches
        joinerSubQuery.append("\n");
        // Rows whose joined id is null have no current member with that id. Example: source ids 1,
        // 2 and 4 against current members 1 and 2 leave only 4 to insert.
        joinerSubQuery.append(" WHERE ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("( ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(subQueryAlias + ".id ");
        joinerSubQuery.append("Is Null");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(" )");

        return joinerSubQuery;
    }

    // SELECT '<set identifier>' AS set_uuid, <alias>.id AS id FROM ...
    private StringBuffer wrapWithSubQuerySelect(String basicSubQueryAlias,
            StringBuffer subQuerySelect, String queryString, boolean useDistinct)
    {
        subQuerySelect.append("SELECT ");
        subQuerySelect.append("  ");
        if (useDistinct) {
            subQuerySelect.append("DISTINCT ");
            subQuerySelect.append("  ");
        }
        // The set identifier is written as a literal, so every inserted row carries the same set
        // value.
        subQuerySelect.append("'");
        subQuerySelect.append(getSet().getIdentifier());
        subQuerySelect.append("'");
        subQuerySelect.append("  ");
        subQuerySelect.append(" AS ");
        subQuerySelect.append(SetDetailTableHandler.SET_UUID);

        subQuerySelect.append(", ");

        subQuerySelect.append(basicSubQueryAlias + "." + SetDetailTableHandler.ID);
        subQuerySelect.append(" AS ");
        subQuerySelect.append(SetDetailTableHandler.ID);

        if (SetType.CALENDAR.equals(getSet().getType()))
        {
            subQuerySelect.append(", ");

            // The start date is today's date for the set, passed through the calendar period
            // helper and formatted with the base builder's date format, then written as a date
            // constant. The end date is the infinity date constant, so new rows are open-ended.
            Calendar calendarTime = SetRebuildServiceHelper.getTodaysDate(getSet());
            VisualDataStepHelper.getCalendarPeriodDate(getSegmentation(),
                    calendarTime, getSet(), true);

            subQuerySelect.append(getSyntax().getDateConstant(getDateFormat().format(
                    calendarTime.getTime())));
            subQuerySelect.append(" AS ");
            subQuerySelect.append("F1, ");

            subQuerySelect
                    .append(getSyntax().getDateConstant(TableHelper.SET_INFINITY_DATE));
            subQuerySelect.append(" AS ");
            subQuerySelect.append("F2 ");
        }

        subQuerySelect.append("\n");

        subQuerySelect.append("  ");
        subQuerySelect.append("FROM ");

        // Begin sub parenthesis
        if (isRebuild() && !(getSyntax() instanceof OracleSyntax))
        {
            // Non-Oracle rebuilds need a parenthesised FROM. The generic join closes it after its
            // ON clause, and the HANA form closes it after its EXCEPT query.
            subQuerySelect.append("( ");
        }
        // For a HANA rebuild the source is not written here, because the HANA wrapper writes its
        // own source query inside the open parenthesis.
        if (!isRebuild() || !(getSyntax() instanceof SAPHANASyntax)) {
            subQuerySelect.append("  ");
            // The source is either the named temp table or the step SQL as a derived table, and
            // both get the shared alias.
            if (isUsingTempTable())
            {
                subQuerySelect.append(getTempTable());
            }
            else
            {
                subQuerySelect.append("( ");
                subQuerySelect.append("\n");

                subQuerySelect.append(queryString);

                subQuerySelect.append(" )");
            }
            subQuerySelect.append("  ");
            subQuerySelect.append(basicSubQueryAlias);
        }
        return subQuerySelect;

    }

    // Insert new items using Oracle (+) outer join syntax
    private StringBuffer wrapWithOracleJoinerSubQuery(String basicSubQueryAlias,
            StringBuffer joinerSubQuery, String queryString)
    {
        // Oracle uses a comma join: the membership table sits beside the source under a fresh
        // alias, and each condition on it carries the (+) marker so that source rows with no
        // member remain, with null member columns.
        joinerSubQuery.append(",");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(getSetMembershipTableName());
        joinerSubQuery.append("  ");

        String subQueryAlias = getAliasGen().getAlias();
        joinerSubQuery.append(subQueryAlias);
        joinerSubQuery.append("  ");

        // where no current member matches
        joinerSubQuery.append(" WHERE ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("( ");
        // Keeping the null member ids leaves only source ids that are not current members of this
        // set.
        joinerSubQuery.append(subQueryAlias + ".id ");
        joinerSubQuery.append("Is Null");
        joinerSubQuery.append(" )");
        joinerSubQuery.append("  AND  ");
        joinerSubQuery.append("\n");

        joinerSubQuery.append("( ");
        joinerSubQuery.append(basicSubQueryAlias + ".id  ");
        joinerSubQuery.append("=");
        joinerSubQuery
                .append(subQueryAlias + ".id ");

        joinerSubQuery.append("(+)");
        joinerSubQuery.append(" )");
        joinerSubQuery.append("  AND  ");
        joinerSubQuery.append("  ");

        joinerSubQuery.append("( ");
        joinerSubQuery.append(subQueryAlias + ".set_uuid ");
        joinerSubQuery.append("(+)");
        joinerSubQuery.append(" = ");
        joinerSubQuery.append("'");
        joinerSubQuery.append(getSet().getIdentifier());
        joinerSubQuery.append("'");
        joinerSubQuery.append(" )");
        joinerSubQuery.append("  AND  ");

        joinerSubQuery.append("( ");
        joinerSubQuery.append(subQueryAlias + ".edate");
        joinerSubQuery.append("(+)");
        joinerSubQuery.append(" = ");
        joinerSubQuery.append(getSyntax().getDateConstant(SetDetailTableHandler.INFINITY_DATE));
        joinerSubQuery.append(" )");

        return joinerSubQuery;
    }
    
    // Selects the temp table ids that are not yet current members (EXCEPT)
    private StringBuffer wrapWithHANAJoinerSubQuery(String basicSubQueryAlias,
            StringBuffer joinerSubQuery, String queryString)
    {
        // Builds the derived table the open FROM parenthesis expects: the temp table's ids minus
        // the ids of this set's current members, where current means the end date equals the
        // infinity date.
        joinerSubQuery.append("SELECT ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("id AS ID ");
        joinerSubQuery.append("FROM ");
        // The temp table is read here whatever the temp-table flag says, and the same alias names
        // both the temp table inside and the derived table outside.
        joinerSubQuery.append(getTempTable());
        joinerSubQuery.append("  ");
        joinerSubQuery.append(basicSubQueryAlias);
        joinerSubQuery.append("  ");
        joinerSubQuery.append("EXCEPT");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("SELECT ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append("id AS ID ");
        joinerSubQuery.append("FROM ");
        joinerSubQuery.append(getSetMembershipTableName());
        joinerSubQuery.append("  ");
        joinerSubQuery.append(" WHERE ");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(SetDetailTableHandler.SET_UUID);
        joinerSubQuery.append(" = ");
        joinerSubQuery.append("'");
        joinerSubQuery.append(getSet().getIdentifier());
        joinerSubQuery.append("'");
        joinerSubQuery.append("  AND  ");
        joinerSubQuery.append(SetDetailTableHandler.EDATE);
        joinerSubQuery.append(" = ");
        joinerSubQuery.append(getSyntax().getDateConstant(SetDetailTableHandler.INFINITY_DATE));
        // Closes the parenthesis opened after FROM, then names the result with the shared alias so
        // that the outer SELECT's alias.id refers to it.
        joinerSubQuery.append(" )");
        joinerSubQuery.append("  ");
        joinerSubQuery.append(basicSubQueryAlias);

        return joinerSubQuery;
    }

}
