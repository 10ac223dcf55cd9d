/*
 * Runs the SQL of a set rebuild against a solved relational connection through connection-server
 * jobs. executeQueries opens a job with beginTransaction, runs the optional transaction-start
 * statement and each pre-SQL model, then each post-SQL model on that same job, and commits or
 * rolls back in endTransaction; an exception rolls back and is rethrown wrapped. Single updates,
 * ad hoc statements and selects each use their own job and close it afterwards. Each executed
 * statement is logged, recorded in the shared SQLStatementContainer and, when a list was supplied,
 * appended to executedStatements. After a statement runs, its QueryModel may notify its listeners.
 */
package com.torvevia.sets.rebuildservice.query;

import com.torvevia.connectionserver.ColumnDescription;
import com.torvevia.connectionserver.ConnectionServer;
import com.torvevia.connectionserver.Environment;
import com.torvevia.connectionserver.JAVAType;
import com.torvevia.connectionserver.Job;
import com.torvevia.connectionserver.JobFactory;
import com.torvevia.connectionserver.JobPropertySet;
import com.torvevia.connectionserver.LocaleDescriptor;
import com.torvevia.connectionserver.PropertySet;
import com.torvevia.connectionserver.Record;
import com.torvevia.connectionserver.ResultSet;
import com.torvevia.connectionserver.SQLType;
import com.torvevia.dsl.services.data.datatable.DataTable;
import com.torvevia.dsl.services.data.datatable.impl.DataColumnValue;
import com.torvevia.dsl.services.data.datatable.impl.DataRowImpl;
import com.torvevia.dsl.services.data.datatable.impl.DataTableImpl;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.mds.services.helpers.DataFoundationHelper;
import com.torvevia.mds.services.relational.PrmProperties;
import com.torvevia.mds.services.relational.SolvedRelationalConnection;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.metadata.MetaDataUpdateHandler;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.sqllog.SQLStatement;
import com.torvevia.sets.services.sqllog.SQLStatementContainer;
import com.sap.connectivity.foundation.api.CSException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class QueryExecutionHandler {
	private final static ILogger LOGGER = LoggerManager.getLogger(QueryExecutionHandler.class.getCanonicalName());
	
	/**
	 * Target of every update and select here, and the source of the network layer, database and
	 * connection string used to build jobs.
	 */
	private SolvedRelationalConnection universeConnection = null;
	/**
	 * Run in insertion order by executePreQueries, inside the transaction.
	 */
	private List<QueryModel> preSQLStatement = new ArrayList<QueryModel>();
	/**
	 * Run in insertion order by executePostQueries, on the transaction's job when called from
	 * executeQueries.
	 */
	private List<QueryModel> postSQLStatement = new ArrayList<QueryModel>();
	private List<QueryModel> intermediateSQLStatement = new ArrayList<QueryModel>();
	private List<QueryModel> userDataSQLStatement = new ArrayList<QueryModel>();
	private ISyntax syntax = null;
	private MetaDataUpdateHandler metaDataUpdateHandler = null;
	/**
	 * Optional log of statement texts and transaction markers; null until setExecutedStatements is
	 * called.
	 */
	private List<String> executedStatements = null;
	
	/**
	 * Supplies the CS service used for select jobs and for the PRM properties read in
	 * beginTransaction.
	 */
	private IConnectionSolver solver=null;
	// Transaction management 
	private long lTransCount;

	/**
	 * Rows per array fetch, set as ARRAY_FETCH_SIZE on both transactional and autocommit jobs.
	 */
	final int iArrayFetchSize=20;
	
	/**
	 * Only stores its arguments; no job is opened until a query runs, and metaDataUpdateHandler
	 * must be set separately.
	 */
	public QueryExecutionHandler(SolvedRelationalConnection inUniverseConnection, ISyntax syntax, IConnectionSolver solver) throws SetRebuildServiceException{
		
		this.universeConnection = inUniverseConnection;
		this.syntax = syntax;
		this.solver = solver;
	}
	
	public ISyntax getSyntax() {
		return syntax;
	}
	
	public MetaDataUpdateHandler getMetaDataUpdateHandler() {
		return metaDataUpdateHandler;
	}

	public void setMetaDataUpdateHandler(MetaDataUpdateHandler inMetaDataUpdateHandler) {
		this.metaDataUpdateHandler = inMetaDataUpdateHandler;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so entries added later are visible to the
	 * caller.
	 */
	public void setExecutedStatements(List<String> executedStatments) {
		this.executedStatements = executedStatments;
	}

	/**
	 * Returns the result of executePreQueries, which is true whenever no exception occurs, because
	 * failures surface as exceptions rather than as false.
	 */
	public boolean executeQueries() throws SetRebuildServiceException, CSException {
		Job job = null;
		boolean success = true;
		try {
			job = beginTransaction();
			
			success = executePreQueries(job);
			
			// The job passed here is non-null, so post statements join the transaction instead of
			// getting an autocommit job.
			executePostQueries(job) ;
			Job transactionJob = job;
			// Cleared first: a failed commit closes the job itself, so it is not ended again below.
			job = null;
			endTransaction(success, transactionJob);
		} catch (Exception ex) {
			// job is null when beginTransaction itself threw, or once endTransaction has been
			// called, so there is nothing to roll back.
			if (job != null) {
				endTransaction(false, job);
			}
			// The error text is recorded after any rollback marker, so the executed-statement log
			// ends with the failure message.
			addExecutedStatment(SetRebuildServiceHelper.getErrorMsg(ex));
			throw new SetRebuildServiceException(ex);
		}
		
		return success;
	}
	
	/**
	 * The caller must pass an open job, since excuteUpdateQuery rejects a null one. The first
	 * failing statement throws and stops the loop, so later models are not run and keep their
	 * previous rowsAffected.
	 */
	public boolean executePreQueries(Job job) throws SetRebuildServiceException {
		boolean success=true;
		
		// A non-empty transaction-start parameter from the syntax runs as a statement of its own
		// before any pre-SQL model.
		if (!getSyntax().getTransactionStartParamter().isEmpty()) {
			excuteUpdateQuery(job, this.universeConnection, getSyntax().getTransactionStartParamter());
			addExecutedStatment(getSyntax().getTransactionStartParamter());
		}
		
		for (QueryModel queryModel : preSQLStatement) {
			queryModel.setRowsAffected(excuteUpdateQuery(job, this.universeConnection, queryModel.getSql()));
			addExecutedStatment(queryModel.getSql());
			
			// Unlike post queries, the event fires whatever row count was reported.
			queryModel.fireQueryEventProcessed(this);
		}

		return success;
	}
	
	/**
	 * Listener registration is skipped while no metadata handler is set, so models added before
	 * setMetaDataUpdateHandler get no metadata callbacks.
	 */
	public void addPreSQL(QueryModel inQueryModel) {
		preSQLStatement.add(inQueryModel);
		
		if (metaDataUpdateHandler != null) {
			metaDataUpdateHandler.addQueryExecutionListener(inQueryModel);
		}
	}

	/**
	 * Position of the model among the pre-SQL models, or -1 when it was never added; List.indexOf
	 * compares with equals.
	 */
	public int getPostPreSql(QueryModel inQueryModel) {
		return preSQLStatement.indexOf(inQueryModel);
	}

	/**
	 * Requires setMetaDataUpdateHandler to have been called first; the same holds for
	 * addIntermediateSQL and addUserDataSQL.
	 */
	public void addPostSQL(QueryModel inQueryModel) {
		postSQLStatement.add(inQueryModel);
		
		metaDataUpdateHandler.addQueryExecutionListener(inQueryModel);
	}
	
	public void addIntermediateSQL(QueryModel inQueryModel) {
		intermediateSQLStatement.add(inQueryModel);
		
		metaDataUpdateHandler.addQueryExecutionListener(inQueryModel);
	}
	
	public void addUserDataSQL(QueryModel inQueryModel) {
		userDataSQLStatement.add(inQueryModel);
		
		metaDataUpdateHandler.addQueryExecutionListener(inQueryModel);
	}

	/**
	 * With a null job, one autocommit job is created at the first statement and reused for the
	 * rest, so each statement commits on its own; an empty list creates no job at all. A job
	 * supplied by the caller is left open for the caller to end.
	 */
	public void executePostQueries(Job job) throws SetRebuildServiceException {
		// An autocommit job created here is closed here.
		Job autocommitJob = null;
		try {
			for (QueryModel queryModel : postSQLStatement) {
				// Fall back to an autocommit job when no job was passed in
				if (job == null) {
					job = autocommitJob = getAutocommitJob();
				}
				
				queryModel.setRowsAffected(excuteUpdateQuery(job, this.universeConnection, queryModel.getSql()));
				addExecutedStatment(queryModel.getSql());
				
				// A count of -1 from the result set leaves the model's listeners unnotified.
				if (queryModel.getRowsAffected() > -1)
					queryModel.fireQueryEventProcessed(this);			
			}
		} finally {
			if (autocommitJob != null) autocommitJob.close();
		}
	}

	/**
	 * Returns the row count reported by the result set. The statement is first recorded in
	 * SQLStatementContainer with count -1, and that entry is updated once the count is known. Any
	 * failure, including a null job, is logged, printed to standard output, recorded as a failed
	 * entry and rethrown as SetRebuildServiceException, so -1 is never returned on error.
	 */
	private long excuteUpdateQuery(Job job, SolvedRelationalConnection connection, String sql) throws SetRebuildServiceException {
		long rowsAffected = -1;
		try {
			if (connection == null) throw new Exception("SetPJS: Connnection cannot be null");
			LOGGER.info("SetPJS: Executing update SQL : " + sql);
			if (job == null) throw new SetRebuildServiceException("SetPJS: CS Job must not be null");
			
			SQLStatement statement = SQLStatementContainer.getInstance().addStatement(new Date(System.currentTimeMillis()), connection.getBusinessName(), sql, true, rowsAffected);
			LOGGER.info("SetPJS: Executing CS Job");
			ResultSet resultSet = job.Execute(sql);
			
			// The count is read before the result set is closed.
			rowsAffected = resultSet.RowsAffected();
			resultSet.close();
			LOGGER.info("SetPJS: Rows Affected = " + rowsAffected);
			statement.setRowsAffected(rowsAffected);
			SQLStatementContainer.getInstance().setRowsAffected(statement);
		} catch (Exception ex){
			LOGGER.error("Query Execution Failed", ex);
			System.out.println("\n\n" + sql);
			System.out.println("========================================");
			System.out.println("ERROR: " + SetRebuildServiceHelper.getErrorMsg(ex));
			System.out.println("========================================");
			SQLStatementContainer.getInstance().addStatement(new Date(System.currentTimeMillis()), connection.getBusinessName(), sql, false, SetRebuildServiceHelper.getErrorMsg(ex));
			
			throw new SetRebuildServiceException(ex);
		} 
		
		return rowsAffected;
	}

	/**
	 * Runs the model's SQL as a select and returns the rows; the model itself is not updated with
	 * the table.
	 */
	public DataTable executeSelectQuery(QueryModel queryModel) throws SetRebuildServiceException {
		return executeSelectQuery(this.universeConnection, queryModel.getSql());
	}
	
	/**
	 * Runs one statement on a fresh autocommit job, closed in finally whether or not it succeeds,
	 * and returns its row count.
	 */
	public long executeUpdate(QueryModel inQueryModel) throws SetRebuildServiceException {
		Job job = null;
		long result = -1;
		try {
			LOGGER.info("SetPJS: Execute Select query = " + inQueryModel.getSql());
			job = getAutocommitJob();

			result = excuteUpdateQuery(job, this.universeConnection, inQueryModel.getSql());

		} catch (Exception ex) {
			// A failed statement was already logged and wrapped by excuteUpdateQuery.
			if (job != null && ex instanceof SetRebuildServiceException) {
				throw (SetRebuildServiceException) ex;
			}
			// Reached, for example, when getAutocommitJob throws, so nothing has recorded the
			// failure yet.
			LOGGER.error("Query Execution Failed", ex);
			
			System.out.println("========================================");
			System.out.println("ERROR: " + SetRebuildServiceHelper.getErrorMsg(ex));
			System.out.println("========================================");
			SQLStatementContainer.getInstance().addStatement(new Date(System.currentTimeMillis()), this.universeConnection.getBusinessName(), inQueryModel.getSql(), false, SetRebuildServiceHelper.getErrorMsg(ex));
			throw new SetRebuildServiceException(ex);
		} finally {
			if (job != null) job.close();
		}
		
		return result;
	}
	
	/**
	 * Same flow as executeUpdate, but for a raw statement string with no QueryModel.
	 */
	public long executeAdHocQuery(String statement) throws SetRebuildServiceException {
		Job job = null;
		long result = -1;
		try {
			LOGGER.info("SetPJS: Execute adhoc query = " + statement);
			job = getAutocommitJob();
		
			result = excuteUpdateQuery(job, this.universeConnection, statement);
					
		} catch (Exception ex) {
			// A failed statement was already logged and wrapped by excuteUpdateQuery.
			if (job != null && ex instanceof SetRebuildServiceException) {
				throw (SetRebuildServiceException) ex;
			}
			LOGGER.error("Query Execution Failed", ex);
			System.out.println("========================================");
			System.out.println("ERROR: " + SetRebuildServiceHelper.getErrorMsg(ex));
			System.out.println("========================================");
			SQLStatementContainer.getInstance().addStatement(new Date(System.currentTimeMillis()), this.universeConnection.getBusinessName(), statement, false, SetRebuildServiceHelper.getErrorMsg(ex));
			throw new SetRebuildServiceException(ex);
		} finally {
			if (job != null) job.close();
		}
		
		return result;
	}
	
	/**
	 * Builds a DataTable from a select: one column per result description, typed from its JAVA
	 * data type, then one row per record with values copied by position, so record index i fills
	 * column i. Numeric columns are bound to int and timestamps to Date before the statement runs.
	 */
	private DataTable executeSelectQuery(SolvedRelationalConnection connection, String sql) throws SetRebuildServiceException {
		DataTableImpl dataTable = new DataTableImpl();
    	com.torvevia.mds.services.relational.Job job = null;
    	ResultSet resultSet = null;
		
		try {
			LOGGER.info("SetPJS: Execute Select query = " + sql);
		
			if (connection == null ) throw new Exception("Connnection cannot be null");
			job = solver.getCSService().createJob(connection);
			job.getProperties().SQLBinding(SQLType.SQL_Numeric, JAVAType.JAVA_Int);
			job.getProperties().SQLBinding(SQLType.SQL_TimeStamp, JAVAType.JAVA_Date);
			SQLStatementContainer.getInstance().addStatement(new Date(System.currentTimeMillis()), connection.getBusinessName(), sql, true, "");
			resultSet = job.execute(sql);
			
			Object[] columnDescriptions = resultSet.Descriptions().toArray();
			for (int i = 0; i < columnDescriptions.length; ++i) {
				ColumnDescription columnDescription = (ColumnDescription)columnDescriptions[i];
				// Column and row objects are constructed with dataTable and are not kept in
				// locals; the table is what is returned.
				new DataColumnValue(dataTable,
						            "",
						            "", 
						            DataFoundationHelper.getClassFromJavaType(columnDescription.JAVADataType()),
						            "");
			}
			
			@SuppressWarnings("rawtypes")
			Iterator itRows = resultSet.Records().iterator();
			while (itRows.hasNext()) {
				Record record = (Record)itRows.next();
				DataRowImpl dataRow = new DataRowImpl(dataTable);
				
				for (int i = 0; i < record.size(); ++i) {					
					dataRow.setValue(i, record.get(i).getObject());
				}
			}
		} catch (Exception ex) {
			LOGGER.error("Query Execution Failed", ex);
			
			System.out.println("\n\n" + sql);
			System.out.println("========================================");
			System.out.println("ERROR: " + SetRebuildServiceHelper.getErrorMsg(ex));
			System.out.println("========================================");
			SQLStatementContainer.getInstance().addStatement(new Date(System.currentTimeMillis()), connection.getBusinessName(), sql, false, SetRebuildServiceHelper.getErrorMsg(ex));
			
			throw new SetRebuildServiceException(ex);
		} finally {
			// The job is closed before the result set; a failure while closing the result set is
			// only logged, so it cannot replace the outcome of the query.
			if (job != null) {
				job.close();
			}

			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (CSException ex) {
					LOGGER.error("Query Execution Failed", ex);
				}
			}
		}
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("SetPJS: Returning DataTable ");

		return dataTable;
	}
	
	/**
	 * Opens the job for executeQueries. With lTransCount at 0 the job is transactional, BEGIN
	 * TRANSACTION is logged and the count rises to 1; while a transaction is counted, a further
	 * call gets an autocommit job and the count stays the same. Example: first call, count 0,
	 * Transactional, count becomes 1; second call before endTransaction, count 1, AutoCommit,
	 * count stays 1.
	 */
	private Job beginTransaction() throws SetRebuildServiceException {
		JobPropertySet propertySet=null;
		Job job = null;

		
		try {
			JobFactory factory = (JobFactory)ConnectionServer.getInstance(ConnectionServer.ImplementationID.csEX);
			    	
			Environment env = (Environment)factory;

					
			propertySet = env.JobProfile(this.universeConnection.getNetworkLayer(),
										this.universeConnection.getDataBase()).Properties();

   	   		propertySet.setIntProperty("ARRAY_FETCH_SIZE", iArrayFetchSize);
   	   		
   	   		// set the DBDateFormat on the Job Properties
   	   		PrmProperties prms = solver.getCSService().getPRMProperties(this.universeConnection);
   	   		String dataBaseFormat = prms.getDBDateFormat();
   	   		// The database date format from the PRM properties is applied only when non-empty, and
   	   		// to dates and timestamps separately, each only where the property set reports that
   	   		// format as available.
   	   		if (dataBaseFormat != null && dataBaseFormat.length() > 0) {
	   	   		LocaleDescriptor descriptor = propertySet.Locale();
	   	   		if (propertySet.getBooleanProperty("DATEFORMAT_AVAILABLE")) {
	   	   			descriptor.DateFormat(dataBaseFormat);
	   	   		}
	   	   		if (propertySet.getBooleanProperty("TIMESTAMPFORMAT_AVAILABLE")) {
	   	   			descriptor.TimeStampFormat(dataBaseFormat);
	   	   		}
   	   		}            
        	
            
            if (lTransCount==0) {
                SQLStatementContainer.getInstance().addNonSQLStatement(new Date(System.currentTimeMillis()), this.universeConnection.getBusinessName(), "BEGIN TRANSACTION", true, SQLStatement.MessageType.INFO, "");

                addExecutedStatment("BEGIN TRANSACTION");
           	   	propertySet.setProperty("TRANSACTION_TYPE", PropertySet.TransactionType.Transactional);
           } else {
        	   propertySet.setProperty("TRANSACTION_TYPE", PropertySet.TransactionType.AutoCommit);
           }
            
           job = getJob(propertySet);
           // Counted once the transactional job exists, so a failed creation leaves the count as it was.
           if (propertySet.getProperty("TRANSACTION_TYPE") == PropertySet.TransactionType.Transactional) {
               lTransCount++;
           }
		} catch (CSException cse) {
			throw new SetRebuildServiceException(cse);
		}
			
		LOGGER.info("SetPJS: Begin transaction");
		
		return job;
	}

	/**
	 * Lowers the transaction count, never below 0, then commits on success or rolls back otherwise
	 * when the job is transactional; an autocommit job is only closed. The job is closed after the
	 * commit or rollback, and also before rethrowing when either fails, so callers must not close
	 * it again.
	 */
	private void endTransaction(boolean bSuccess, Job job) throws SetRebuildServiceException, CSException {
        if (lTransCount >0) {
            lTransCount--;
        }
        JobPropertySet props = job.Properties();
        PropertySet.TransactionType mode = (PropertySet.TransactionType)props.getProperty("TRANSACTION_TYPE"); 
        if ( mode == PropertySet.TransactionType.Transactional) {
			try {
	            if (bSuccess) {
	                SQLStatementContainer.getInstance().addNonSQLStatement(new Date(System.currentTimeMillis()), this.universeConnection.getBusinessName(), "COMMIT TRANSACTION", true, SQLStatement.MessageType.INFO, "");
					LOGGER.info("SetPJS: Committing transaction");
	                addExecutedStatment("COMMITTING TRANSACTION");
	                job.Commit();
				} else {
					LOGGER.info("SetPJS: Failiure occured. Rolling back transaction");
	                SQLStatementContainer.getInstance().addNonSQLStatement(new Date(System.currentTimeMillis()), this.universeConnection.getBusinessName(), "ROLLING BACK TRANSACTION", true, SQLStatement.MessageType.INFO, "");
	                addExecutedStatment("ROLLING BACK TRANSACTION");
	                job.Rollback();
				}
			} catch (CSException cse){
	            // Release job handle
             	job.close();
             	throw new SetRebuildServiceException(cse);
			} 
		}
		LOGGER.info("SetPJS: End transaction");
        // Release job handle
     	job.close();
	}

	/**
	 * Returns a new autocommit job built from the connection's network layer and database profile;
	 * the caller owns it and must close it.
	 */
	private Job getAutocommitJob() throws SetRebuildServiceException {
        Job job = null;	
		JobFactory factory = null;

		try {
			factory = (JobFactory)ConnectionServer.getInstance(ConnectionServer.ImplementationID.csEX);
        	
			Environment env = (Environment)factory;

	    	
			// Create a new property set from the network and database layer properties
   	    	JobPropertySet props =  env.JobProfile(universeConnection.getNetworkLayer(),
				        						  universeConnection.getDataBase()).Properties();
    		
	   	    // Set AutoCommit property
	   		props.setProperty("TRANSACTION_TYPE", PropertySet.TransactionType.AutoCommit);
    		
	   		// Set Fetch cache size to 20
	   		props.setIntProperty("ARRAY_FETCH_SIZE", iArrayFetchSize);
    	
	   		job = getJob(props);
		} catch (CSException cse) {
			throw new SetRebuildServiceException(cse);
		}

        
		LOGGER.info("SetPJS: Get CS Autocommit job");

		return job;
	}
	/**
	 * Creates the connection-server job for the given properties against this handler's
	 * connection, wrapping any CSException.
	 */
	private Job getJob(JobPropertySet props) throws SetRebuildServiceException {
		Job job = null;
		JobFactory factory = null;

		try {
		factory = (JobFactory)ConnectionServer.getInstance(ConnectionServer.ImplementationID.csEX);
		
		job = factory.CreateJob(universeConnection.getConnectionString(),
				  				           universeConnection.getNetworkLayer(),
										   universeConnection.getDataBase(),
										   props);
		} catch(CSException cse) {
			throw new SetRebuildServiceException(cse);
		}
        
        LOGGER.info("SetPJS: Get CS Job");
		return job;
	}
	
	/**
	 * Records a statement text or transaction marker; does nothing while no list has been
	 * supplied.
	 */
	public void addExecutedStatment(String statement) {
		if (executedStatements != null)
			executedStatements.add(statement);
		
	}
}
