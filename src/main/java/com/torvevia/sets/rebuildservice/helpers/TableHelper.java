/*
 * Static helpers for set rebuild work: building the script for a one-column temporary ID table,
 * routing SQL strings into a QueryExecutionHandler under a chosen query type and execution phase,
 * and probing a table name by running a count query against it. The class holds no state, and each
 * call works only on its arguments.
 */
package com.torvevia.sets.rebuildservice.helpers;

import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.query.QueryExecutionHandler;
import com.torvevia.sets.rebuildservice.query.QueryModel;
import com.torvevia.sets.rebuildservice.query.SetExecutionType;
import com.torvevia.sets.rebuildservice.query.SetQueryType;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.table.Column;
import com.torvevia.sets.services.table.DataType;
import com.torvevia.sets.services.table.TableDesc;

import java.util.List;

public class TableHelper {
	public static final String SET_TABLE_NAME_QUALIFIER = "set_" ;
	public static final String SET_UNIV_DETAIL 				= "set_univ_detail";
	public static final String SET_UUID 					= "set_uuid";
	public static final String SET_ID 						= "id";
	public static final String SET_POINTS 					= "points";
	public static final String SET_EDATE 					= "edate";
	public static final String SET_SDATE 					= "sdate";
	public static final String SET_INFINITY_DATE           = "2999-12-31";

	public static final int SET_UNIV_DETAIL_SET_UUID 		= 0;
	public static final int SET_UNIV_DETAIL_ID 				= 1;
	public static final int SET_UNIV_DETAIL_SET_UUID_SDATE 	= 2;
	public static final int SET_UNIV_DETAIL_SET_UUID_EDATE 	= 3;
	/**
	 * The table name is appended as given, so "t1" yields "select count(*) from t1".
	 */
	private final static String TABLE_SQL_TEST = "select count(*) from ";


	/**
	 * Describes one column, id, as NUMERIC, not nullable and at column index 1, and returns the
	 * script MTSQLHelper generates for it in the dialect of the given syntax.
	 */
	public static String createSingleIDTempTable(ISyntax syntax, String tempTable) {
		TableDesc table = new TableDesc(tempTable);

		Column col = new Column(SET_ID);
		col.setNull(false);
		col.setType(DataType.NUMERIC);
		col.setColIndex(1);

		table.getColumns().add(col);

		return MTSQLHelper.generateTableScript(syntax, table);
	}


	/**
	 * Add SQL statements to query handler for execution. 
	 * 
	 * @param sqlStatementList queries to add
	 * @param queryHandler query handler that will perform executions
	 * @param queryType type of query to run
	 * @param executionType determines when the queries are run
	 */
	public static void addStatementsForExecution(List<String> sqlStatementList, QueryExecutionHandler queryHandler, 
			SetQueryType queryType, SetExecutionType executionType){
		// An empty list queues and runs nothing. Each string gets its own QueryModel, which is
		// created as ADHOC and then retyped.
		for (String sql : sqlStatementList) {
			QueryModel model = new QueryModel(SetQueryType.ADHOC);
			// ADHOC and MEMBERSHIP_DB both become MEMBERSHIP_DB, USER_DB and USERDATA keep their
			// type, and any other value leaves the model as ADHOC.
			switch ( queryType ) {
			case MEMBERSHIP_DB :
			case ADHOC : model.setSetQueryType(SetQueryType.MEMBERSHIP_DB);
			break;
			case USER_DB : model.setSetQueryType(SetQueryType.USER_DB);
			break;
			case USERDATA:model.setSetQueryType(SetQueryType.USERDATA);
			break;
			}
			model.setSql(sql);
			// Four phases only queue the model and EXECUTE_UPDATE runs it at once; any other
			// execution type builds the model and drops it.
			switch ( executionType ) {
			case PRE_EXECUTION : queryHandler.addPreSQL ( model );
			break;
			case POST_EXECUTION : queryHandler.addPostSQL(model);
			break;
			case INTERMEDIATE:queryHandler.addIntermediateSQL(model);
			break;
			case USER_DATA:queryHandler.addUserDataSQL(model);
			break;
			case EXECUTE_UPDATE:try {
				queryHandler.executeUpdate(model);
			} catch (SetRebuildServiceException e) {
				// The caller is told that the update failed.
				throw e;
			}
			default:break;
			}
		}
	}

	/**
	 * Returns true when the count query throws SetRebuildServiceException and false when it runs,
	 * as it does for an existing table.
	 */
	public static boolean isTableNameValid(QueryExecutionHandler queryHandler, String tableName) {
		QueryModel queryModel = new QueryModel(SetQueryType.ADHOC);
		queryModel.setSql(TABLE_SQL_TEST + tableName);
		try {
			queryHandler.executeSelectQuery(queryModel);
		}
		catch(SetRebuildServiceException e) {
			return true;
		}
		return false;
	}	

}
