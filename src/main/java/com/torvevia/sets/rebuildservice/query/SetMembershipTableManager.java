/*
 * Creates, renames and drops the membership tables of a segmentation's subjects through one shared
 * QueryExecutionHandler. Creation and dropping run at once through executeAdHocQuery and then
 * update the subject's table-created flag, while renaming is only queued as a pre SQL model for
 * later execution. The created table's id column type comes from the first column bound to the
 * primary key of the subject's first referenced business object.
 */
package com.torvevia.sets.rebuildservice.query;

import com.torvevia.mds.datafoundation.Column;
import com.torvevia.mds.services.helpers.BindingHelper;
import com.torvevia.mds.services.helpers.UniverseHelper;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.Attribute;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.sdk.core.logging.ILogger;
import com.torvevia.sdk.core.logging.Level;
import com.torvevia.sdk.core.logging.LoggerFactory;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.sql.ISyntax;

import java.util.List;

public class SetMembershipTableManager {

	private static final ILogger LOGGER = LoggerFactory.getLogger( SetMembershipTableManager.class.getCanonicalName() );

	final int RETRIES = 50;
	private QueryExecutionHandler queryHandler = null;

	public SetMembershipTableManager(QueryExecutionHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	/**
	 * Returns the table name even when nothing was created, e.g. when the business object is not
	 * found or its key has no bound columns; the subject needs at least one business item
	 * reference or get(0) throws.
	 */
	public String creatMembershipTableForSubject(ISyntax syntax, BusinessSegmentation businessSegmentation, Universe universe, Subject subject)
			throws SetRebuildServiceException {
		String boIdentifier = subject.getBusinessItemReferences().get(0).getIdentifier();
		BusinessObject businessObject = universe.getBusinessObjectFromIdentifier(boIdentifier);
		if (businessObject != null) {
			Attribute property = UniverseHelper.getPrimaryKey(businessObject);
			if (property == null) {
				throw new SetRebuildServiceException(
						"Primary Key not found for BusinessObject. Please check the BusinessObject is configured correctly");
			}
			// Only the first binding of the key is used; an empty binding list makes get(0) throw.
			List<Column> columns = BindingHelper.getColumns(property.getBindings().get(0), true);
			
			if (columns.size() > 0) {
				Column column = columns.get(0);
				String createTableScript = MTSQLHelper.getMembershipTableScript(syntax, subject.getMembershipTable().getTableName(), 
						MTSQLHelper.convertBODataTypeToBasic(column.getDataType()));
				this.queryHandler.executeAdHocQuery(createTableScript);
				// Reached only if the create script ran without throwing.
				subject.getMembershipTable().setIsTableCreated(true);
			}
		}
		return subject.getMembershipTable().getTableName();
	}
	
	public void renameMembershipTable(String oldTableName ,String newTableName){
		String renameTable = MTSQLHelper.renameM13NTable(this.queryHandler.getSyntax(), oldTableName , newTableName);
		QueryModel modelRenameTable = new QueryModel(SetQueryType.ADHOC);
		modelRenameTable.setSql(renameTable);
		// Replaces the type given to the constructor, so the queued model is typed MEMBERSHIP_DB.
		modelRenameTable.setSetQueryType(SetQueryType.MEMBERSHIP_DB);
		this.queryHandler.addPreSQL(modelRenameTable);

	}
	
public void dropSubjectTables(BusinessSegmentation businessSegmentation){
		
	for (Subject subject : businessSegmentation.getSubjects()) {
		final String dropSubjectTable = MTSQLHelper.dropTableScript(subject.getMembershipTable().getTableName());
		// A failed drop is logged and the loop moves on to the next subject, leaving that
		// subject's created flag unchanged.
		try{
		this.queryHandler.executeAdHocQuery(dropSubjectTable);			
		subject.getMembershipTable().setIsTableCreated(false);
		}catch(Exception e)
		{
			LOGGER.log( Level.INFO, "Drop table failed. Expected and acceptable.", e );
		}
	}
	}
			
	
}
