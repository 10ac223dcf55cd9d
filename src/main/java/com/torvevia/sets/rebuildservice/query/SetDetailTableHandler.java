/*
 * Coordinates how a set's membership table is rewritten. The membership table name comes from the
 * set's subject, and one update, one insert and one delete builder share the segmentation, set,
 * query handler, alias generator and syntax. A rebuild queues either an update or a delete before
 * the insert, and emptying a set queues a delete of all its rows. The temp table name must be set
 * through setTempTable, since each builder keeps its own copy.
 */
package com.torvevia.sets.rebuildservice.query;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.SetType;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.sql.ISyntax;

public class SetDetailTableHandler
{

    public static final String ID = "id";
    public static final String SET_UUID = "set_uuid";
    public static final String SDATE = "sdate";
    public static final String EDATE = "edate";
    /**
     * End date that marks a membership row as current; the builders compare end dates against it
     * to pick the rows that belong to the set now.
     */
    public static final String INFINITY_DATE = "2999-12-31 00:00:00";
    private BusinessSet set = null;
    private BusinessSegmentation segmentation = null;
    private QueryExecutionHandler queryHandler = null;
    private String tempTable = "";
    private AliasGenerator aliasGen = null;

    private SetDetailUpdateQueryBuilder setDetailUpdateQueryBuilder = null;
    private SetDetailInsertQueryBuilder setDetailInsertQueryBuilder = null;
    private SetDetailDeleteQueryBuilder setDetailDeleteQueryBuilder = null;

    public SetDetailTableHandler(BusinessSegmentation segmentation,
            BusinessSet set, QueryExecutionHandler queryHandler,
            AliasGenerator aliasGen, ISyntax syntax)
    {

        this.segmentation = segmentation;
        this.set = set;
        this.queryHandler = queryHandler;
        this.aliasGen = aliasGen;

        // With no set the builders get an empty table name. With a set, a subject for this
        // segmentation with a membership table is required.
        String m13ntableName = "";
        if (set != null)
        {
            m13ntableName = set.getSubject(this.segmentation)
                    .getMembershipTable().getTableName();
        }

        setDetailUpdateQueryBuilder = new SetDetailUpdateQueryBuilder(
                segmentation, set, queryHandler, this.aliasGen, syntax,
                m13ntableName);
        setDetailInsertQueryBuilder = new SetDetailInsertQueryBuilder(
                segmentation, set, queryHandler, this.aliasGen, syntax,
                m13ntableName);
        setDetailDeleteQueryBuilder = new SetDetailDeleteQueryBuilder(
                segmentation, set, queryHandler, this.aliasGen, syntax,
                m13ntableName);
    }

    public void updateM13NTable(String stepSql)
        throws SetRebuildServiceException
    {
        // The set must not be null here. Example: a calendar set rebuilt twice queues the update,
        // then the insert. A rebuilt non-calendar set queues the delete, then the insert. A set
        // never rebuilt queues only the insert.
        if (this.set.getNoOfRebuilds() > 0
                && SetType.CALENDAR.equals(this.set.getType()))
        {
            setDetailUpdateQueryBuilder.buildQueryString(stepSql);

        }
        else if (this.set.getNoOfRebuilds() > 0)
        {
            setDetailDeleteQueryBuilder.buildQueryString(stepSql);
        }
        setDetailInsertQueryBuilder.buildQueryString(stepSql);

    }

    public void emptySet(String setIdentifier, Subject subject)
    {
        cleanDetailTable(setIdentifier, subject);
    }

    public void emptySet()
    {
        cleanDetailTable(this.set.getIdentifier(), this.set
                .getSubject(this.segmentation));
    }

    // Delete data from MembershipTable/DetailTable
    private void cleanDetailTable(String setIdentifier, Subject subject)
    {
        String setToDeleteIdentifier;
        // When the handler has a set, its identifier wins over the argument, while the table still
        // comes from the subject passed in.
        if (this.set == null)
        {
            setToDeleteIdentifier = setIdentifier;
        }
        else
        {
            setToDeleteIdentifier = this.set.getIdentifier();
        }
        
        String deleteSQL = MTSQLHelper.deleteFromTableWithIdentifierScript(subject
                .getMembershipTable().getTableName(),
                SET_UUID, setToDeleteIdentifier);

        // The model starts as ADHOC and is retagged MEMBERSHIP_DB before being queued.
        QueryModel model = new QueryModel(SetQueryType.ADHOC);
        model.setSql(deleteSQL);
        model.setSetQueryType(SetQueryType.MEMBERSHIP_DB);

        this.queryHandler.addPreSQL(model);
    }

    public String getTempTable()
    {
        return tempTable;
    }

    public void setTempTable(String tempTable)
    {
        // Pushes the name into all three builders, which read their own copy when building their
        // statements.
        this.tempTable = tempTable;
        this.setDetailUpdateQueryBuilder.setTempTable(tempTable);
        this.setDetailInsertQueryBuilder.setTempTable(tempTable);
        this.setDetailDeleteQueryBuilder.setTempTable(tempTable);
    }

}
