/*
 * Builds the SQL DELETE that drops current members of a set from the membership table when their
 * id has no row in the temp table. The statement is not run here: it is queued on the shared query
 * handler as pre-SQL of type DELETED. A row counts as current when its set column equals the set
 * identifier and its end date equals the infinity date. The id test has two forms. Oracle syntax
 * gets an IN list built with the (+) outer-join marker, and every other syntax gets a correlated
 * NOT EXISTS. Subquery aliases come from the shared alias generator.
 */
package com.torvevia.sets.rebuildservice.query;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.sql.OracleSyntax;

/**
 * Class to do delete operation in the data table mean while setting rebuild
 * according to the sql statement.
 *
 */
public class SetDetailDeleteQueryBuilder extends SetDetailBaseQueryBuilder
{

    /**
     * Constructor of the Class SetDetailDeleteQueryBuilder
     * 
     * @param segmentation
     *            Segmentation to be operated on
     * @param set
     *            Set to be operated on
     * @param queryHandler
     *            Handler for queries
     * @param aliasGen
     *            AliasGenerator referenced
     * @param syntax
     *            Specific Database syntax
     * @param m13NTableName
     *            Data table
     */
    public SetDetailDeleteQueryBuilder(BusinessSegmentation segmentation,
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
    {
        // Delegates to the delete builder. The statement it queues is built from the set
        // identifier, the temp table and the syntax, not from the step SQL passed in.
        handleDeleteSQLSetDetail(sql);
    }

    // Deletes the current members of the set that are no longer in the temp table
    private void handleDeleteSQLSetDetail(String sql)
    {
        // The statement has the shape DELETE FROM T WHERE ((set filter AND end-date filter) AND id
        // test). Each opening parenthesis appended here is matched by one of the closers at the
        // end of the method.
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("DELETE FROM ");
        stringBuffer.append("  ");
        stringBuffer.append(getSetMembershipTableName());
        stringBuffer.append("\n");

        stringBuffer.append(" WHERE ");
        stringBuffer.append("  ");
        stringBuffer.append("( ");
        stringBuffer.append("( ");

        // Only current rows of this set are candidates: the set column must equal the identifier
        // and the end date must equal the infinity date, so rows already closed out are left
        // untouched.
        stringBuffer.append("( ");
        stringBuffer.append(getSetMembershipTableName() + "." + SetDetailTableHandler.SET_UUID);
        stringBuffer.append("  ");
        stringBuffer.append("=");
        stringBuffer.append("  ");
        stringBuffer.append("'");
        stringBuffer.append(getSet().getIdentifier());
        stringBuffer.append("'");
        stringBuffer.append("  ");
        stringBuffer.append(" )");

        stringBuffer.append("  AND  ");

        stringBuffer.append("( ");
        stringBuffer.append(getSetMembershipTableName() + "." + SetDetailTableHandler.EDATE);
        stringBuffer.append(" = ");
        stringBuffer.append(getSyntax().getDateConstant(
                SetDetailTableHandler.INFINITY_DATE));
        stringBuffer.append(" )");
        stringBuffer.append(" )");

        stringBuffer.append("  AND  ");

        // Both branches select members whose id has no row in the temp table. Oracle gets an IN
        // list of such ids, and every other syntax gets NOT EXISTS against the temp table.
        if (getSyntax() instanceof OracleSyntax)
        {
            stringBuffer.append("( ");
            stringBuffer
                    .append(getSetMembershipTableName() + "." + SetDetailTableHandler.ID);
            stringBuffer.append(" )");

            stringBuffer.append(" IN ");

            stringBuffer.append("( ");
            // The subquery leaves the IN parenthesis open, and the first closer after the branch
            // closes it.
            buildOracleSubQueryDelete(stringBuffer);
        }
        else
        {
            stringBuffer.append("NOT");
            stringBuffer.append("  ");
            stringBuffer.append("( ");
            stringBuffer.append("EXISTS");
            stringBuffer.append("( ");

            // The subquery names the outer membership table in full rather than by alias, which is
            // what ties it to the row being deleted.
            buildSubQueryDelete(stringBuffer);
            stringBuffer.append(" )");
        }
        stringBuffer.append("\n");

        // In the Oracle branch these close the IN list and the outer WHERE group; in the other
        // branch they close the NOT group and the outer WHERE group.
        stringBuffer.append(" )");
        stringBuffer.append(" )");

        // The DELETE is only queued on the shared handler here; it runs later, with the other
        // pre-SQL.
        QueryModel model = new QueryModel(SetQueryType.DELETED);
        model.setSql(stringBuffer.toString());
        getQueryHandler().addPreSQL(model);
    }

    /**
     * Builds the EXISTS body: a select from the temp table under a fresh alias that matches a temp
     * row with the outer member's id. Example: with temp ids 1 and 2 and current members 1, 2 and
     * 3, only member 3 finds no match, so only it is deleted.
     */
    private StringBuffer buildSubQueryDelete(StringBuffer stringBuffer)
    {
        String subQueryAlias = getAliasGen().getAlias();

        stringBuffer.append("SELECT ");
        stringBuffer.append("  ");
        // The selected value only has to exist, because NOT EXISTS tests whether any row comes
        // back, not what it holds.
        stringBuffer.append("\' x\' ");
        stringBuffer.append(" AS ");
        stringBuffer.append("F1");
        stringBuffer.append("\n");

        stringBuffer.append("  ");
        stringBuffer.append("FROM ");
        stringBuffer.append("  ");

        stringBuffer.append(getTempTable());

        stringBuffer.append("  ");
        stringBuffer.append(subQueryAlias);
        stringBuffer.append("  ");

        stringBuffer.append(" WHERE ");
        stringBuffer.append("( ");
        stringBuffer.append("( ");
        stringBuffer.append(getSetMembershipTableName() + "." + SetDetailTableHandler.SET_UUID);
        stringBuffer.append("  ");
        stringBuffer.append("=");
        stringBuffer.append("  ");
        stringBuffer.append("'");
        stringBuffer.append(getSet().getIdentifier());
        stringBuffer.append("'");
        stringBuffer.append("  ");
        stringBuffer.append(" )");

        stringBuffer.append("  AND  ");

        stringBuffer.append("( ");
        stringBuffer.append(subQueryAlias + "." + SetDetailTableHandler.ID);
        stringBuffer.append("  ");
        stringBuffer.append("=");
        stringBuffer.append("  ");
        stringBuffer.append(getSetMembershipTableName() + "."
                + SetDetailTableHandler.ID);
        stringBuffer.append(" )");

        stringBuffer.append(" )");

        return stringBuffer;
    }

    /**
     * Builds the body of the Oracle IN list. The membership table and the temp table each get a
     * fresh alias, and the (+) marker on the temp side keeps every member row, with null temp
     * columns where no temp row has the same id.
     */
    private StringBuffer buildOracleSubQueryDelete(StringBuffer stringBuffer)
    {
        String queryAlias = getAliasGen().getAlias();
        String subQueryAlias = getAliasGen().getAlias();

        stringBuffer.append("SELECT ");
        stringBuffer.append("  ");

        stringBuffer.append(queryAlias + "." + SetDetailTableHandler.ID);
        stringBuffer.append(" AS ");
        stringBuffer.append("ID");
        stringBuffer.append("\n");

        stringBuffer.append("  ");
        stringBuffer.append("FROM ");
        stringBuffer.append("  ");

        stringBuffer.append(getSetMembershipTableName());
        stringBuffer.append("  ");
        stringBuffer.append(queryAlias);
        stringBuffer.append("  ");

        stringBuffer.append(",");
        stringBuffer.append(getTempTable());
        stringBuffer.append("  ");
        stringBuffer.append(subQueryAlias);
        stringBuffer.append("  ");

        stringBuffer.append(" WHERE ");
        stringBuffer.append("( ");
        // Keeping only rows whose temp id is null turns the outer join into an anti-join: the ids
        // returned are members with no counterpart in the temp table.
        stringBuffer.append(subQueryAlias + "." + SetDetailTableHandler.ID);
        stringBuffer.append("  ");
        stringBuffer.append("Is Null");
        stringBuffer.append(" )");

        stringBuffer.append("  AND  ");

        stringBuffer.append("( ");
        stringBuffer.append(queryAlias + "." + SetDetailTableHandler.ID);
        stringBuffer.append(" = ");
        stringBuffer.append(subQueryAlias + "." + SetDetailTableHandler.ID);
        stringBuffer.append("(+)");
        stringBuffer.append(" )");

        stringBuffer.append("  AND  ");

        stringBuffer.append("( ");
        // Limits the member rows to this set's identifier; the outer DELETE applies this filter
        // again together with the end-date filter.
        stringBuffer.append(queryAlias + "." + SetDetailTableHandler.SET_UUID);
        stringBuffer.append("(+)");

        stringBuffer.append(" = ");
        stringBuffer.append("'");
        stringBuffer.append(getSet().getIdentifier());
        stringBuffer.append("'");
        stringBuffer.append(" )");

        return stringBuffer;
    }

}
