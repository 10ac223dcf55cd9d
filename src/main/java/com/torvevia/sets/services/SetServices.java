/*
 * Persists and reloads the build metadata of sets through JDBC on the connection that
 * SetServicesHelper resolves from a universe and a connection solver. Creating or dropping tables
 * updates the created flags on the segmentation only after the database work succeeds. Writes and
 * deletes run in one transaction that is rolled back on an SQL failure. The checked entry points
 * wrap SQL and runtime failures in SetServiceException, while loadSetMetadata throws the unchecked
 * rebuild exception. The private helpers derive the table description, the insert text and the
 * parameter binding from the same column arrays, so a column's position in an array is also its
 * parameter index.
 */
package com.torvevia.sets.services;

import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessSetHistory;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.BusinesssetFactory;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.materialization.helpers.SetsPJSHelper;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.services.dependancy.DependancyChecker;
import com.torvevia.sets.services.dependancy.IDependancyChecker;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.helpers.SetServicesHelper;
import com.torvevia.sets.services.metadata.IHistoryUpdate;
import com.torvevia.sets.services.metadata.ISetUpdate;
import com.torvevia.sets.services.metadata.IStepUpdate;
import com.torvevia.sets.services.sqllog.SQLStatementContainer;
import com.torvevia.sets.services.table.Column;
import com.torvevia.sets.services.table.DataType;
import com.torvevia.sets.services.table.TableDesc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sets services of a session. The metadata of a built set is kept in the two system tables of its container
 * (names from the segmentation, column types from the universe database's syntax):
 * <ul>
 * <li>set update table: SET_UUID, STEP_UUID, SET_NAME, SET_PATH, MEMBERSHIP_TABLE, MEMBER_COUNT, NO_OF_REBUILDS,
 * LAST_REFRESH_DATE, LAST_REFRESH_PERIOD; one row per set (STEP_UUID null) and one per step (count and refresh
 * date);</li>
 * <li>set history update table: SET_UUID, REBUILD_NO, PERIOD_SEQ, MEMBERS, JOINERS, LEAVERS, DELETED, TOTAL,
 * START_TIME, END_TIME; one row per build.</li>
 * </ul>
 * Statements carrying values run with JDBC parameters; every statement is recorded in SQLStatementContainer. The
 * service keeps no state (each call names its container, universe and solver), so a session creates it with no
 * more than its public constructor (see SetServicesContribution).
 */
public class SetServices implements ISetServices {

	/** Columns of the set update table. */
	private static final String SET_UUID = "SET_UUID", STEP_UUID = "STEP_UUID", SET_NAME = "SET_NAME", SET_PATH = "SET_PATH",
			MEMBERSHIP_TABLE = "MEMBERSHIP_TABLE", MEMBER_COUNT = "MEMBER_COUNT", NO_OF_REBUILDS = "NO_OF_REBUILDS",
			LAST_REFRESH_DATE = "LAST_REFRESH_DATE", LAST_REFRESH_PERIOD = "LAST_REFRESH_PERIOD";

	/** Columns of the set history update table (with SET_UUID); REBUILD_NO orders the entries. */
	private static final String REBUILD_NO = "REBUILD_NO", PERIOD_SEQ = "PERIOD_SEQ", MEMBERS = "MEMBERS", JOINERS = "JOINERS",
			LEAVERS = "LEAVERS", DELETED = "DELETED", TOTAL = "TOTAL", START_TIME = "START_TIME", END_TIME = "END_TIME";

	/**
	 * This order fixes the column order of the created table, the insert placeholders and the
	 * setValues arguments in writeSetMetadataToDB, so a column change must touch all three.
	 */
	private static final String[] UPDATE_COLUMNS = { SET_UUID, STEP_UUID, SET_NAME, SET_PATH, MEMBERSHIP_TABLE, MEMBER_COUNT, NO_OF_REBUILDS,
			LAST_REFRESH_DATE, LAST_REFRESH_PERIOD };
	private static final String[] HISTORY_COLUMNS = { SET_UUID, REBUILD_NO, PERIOD_SEQ, MEMBERS, JOINERS, LEAVERS, DELETED, TOTAL, START_TIME,
			END_TIME };

	/**
	 * One serializer is shared by every SetServices instance and thread.
	 */
	private static final SetXMLSerializer SET_SERIALIZER = new SetXMLSerializer();

	public void createMetaDataTables(BusinessSegmentation segmentation, Universe universe, IConnectionSolver solver) throws SetServiceException {
		// one at a time in the process: two first builds of a container would both find the tables missing
		synchronized (SetServices.class) {
			// The names are checked before any connection is opened, so a container without names
			// fails without touching the database.
			checkTableNames(segmentation);
			SetServicesHelper helper = initialize(universe, solver);
			try (Connection connection = helper.getConnection(); Statement statement = connection.createStatement()) {
				// Each table is checked on its own. If only the history table is missing, only
				// that table is created.
				if (!MTSQLHelper.isTablePresent(helper, updateTable(segmentation))) {
					execute(helper, statement, MTSQLHelper.generateTableScript(helper.getSyntax(), getTableDesc(updateTable(segmentation), UPDATE_COLUMNS)));
				}
				if (!MTSQLHelper.isTablePresent(helper, historyTable(segmentation))) {
					execute(helper, statement, MTSQLHelper.generateTableScript(helper.getSyntax(), getTableDesc(historyTable(segmentation), HISTORY_COLUMNS)));
				}
			}
			catch (SQLException | RuntimeException e) {
				throw new SetServiceException("Creating the set metadata tables failed: " + e.getMessage(), e);
			}
			// These flags are reached only when both statements succeed; an exception skips them
			// and leaves the earlier flags.
			segmentation.getSetUpdateTable().setIsTableCreated(true);
			segmentation.getSetHistoryUpdateTable().setIsTableCreated(true);
		}
	}

	public String dropMetaDataTables(BusinessSegmentation segmentation, Universe universe, IConnectionSolver solver) throws SetServiceException {
		checkTableNames(segmentation);
		SetServicesHelper helper = initialize(universe, solver);
		List<String> dropped = new ArrayList<String>();
		try (Connection connection = helper.getConnection(); Statement statement = connection.createStatement()) {
			// Absent tables are skipped, so calling this twice in a row makes the second call
			// return "No set metadata tables to drop".
			for (String table : new String[] { updateTable(segmentation), historyTable(segmentation) }) {
				if (MTSQLHelper.isTablePresent(helper, table)) {
					execute(helper, statement, MTSQLHelper.dropTableScript(table));
					dropped.add(table);
				}
			}
		}
		catch (SQLException | RuntimeException e) {
			throw new SetServiceException("Dropping the set metadata tables failed: " + e.getMessage(), e);
		}
		// Both flags are cleared even when nothing was dropped.
		segmentation.getSetUpdateTable().setIsTableCreated(false);
		segmentation.getSetHistoryUpdateTable().setIsTableCreated(false);
		// With both tables present, the message lists the update table name and then the history
		// table name, joined by ", ".
		return dropped.isEmpty() ? "No set metadata tables to drop" : "Set metadata tables dropped: " + String.join(", ", dropped);
	}

	/**
	 * There is no checkTableNames call here: a missing table object is skipped, and isPresent
	 * treats a null or empty name as absent, so the flag is set to false rather than an exception
	 * being thrown.
	 */
	public void checkTablesExist(BusinessSegmentation segmentation, Universe universe, IConnectionSolver solver) throws SetServiceException {
		SetServicesHelper helper = initialize(universe, solver);
		try {
			if (segmentation.getSetUpdateTable() != null) {
				segmentation.getSetUpdateTable().setIsTableCreated(isPresent(helper, segmentation.getSetUpdateTable().getTableName()));
			}
			if (segmentation.getSetHistoryUpdateTable() != null) {
				segmentation.getSetHistoryUpdateTable().setIsTableCreated(isPresent(helper, segmentation.getSetHistoryUpdateTable().getTableName()));
			}
			for (Subject subject : segmentation.getSubjects()) {
				if (subject.getMembershipTable() != null) {
					subject.getMembershipTable().setIsTableCreated(isPresent(helper, subject.getMembershipTable().getTableName()));
				}
			}
		}
		catch (RuntimeException e) {
			throw new SetServiceException("Checking the container tables failed: " + e.getMessage(), e);
		}
	}

	public void writeSetMetadataToDB(BusinessSegmentation segmentation, Universe universe, ISetUpdate setUpdate, IConnectionSolver solver)
			throws SetServiceException {
		checkTableNames(segmentation);
		SetServicesHelper helper = initialize(universe, solver);
		try (Connection connection = helper.getConnection()) {
			// With auto-commit off, the delete and both inserts commit together, so a failure
			// rolls back to the rows stored before the call.
			connection.setAutoCommit(false);
			try {
				// Every row with this SET_UUID is removed, both the set row and the step rows, so
				// a rewrite replaces the rows instead of duplicating them. History rows are never
				// deleted here; they only accumulate.
				delete(helper, connection, updateTable(segmentation), setUpdate.getUuid());
				String insertUpdate = insertSQL(updateTable(segmentation), UPDATE_COLUMNS);
				try (PreparedStatement insert = connection.prepareStatement(insertUpdate)) {
					// A null STEP_UUID marks this row as the set row, which is how loadSetMetadata
					// tells it apart from step rows.
					setValues(insert, UPDATE_COLUMNS, setUpdate.getUuid(), null, setUpdate.getSetName(), setUpdate.getSetPath(), setUpdate.getMembershipTableName(),
							setUpdate.getCount(), setUpdate.getNoOfRebuilds(), setUpdate.getLastRefreshDate(), setUpdate.getLastRefreshedPeriodSeq());
					insert.addBatch();
					for (IStepUpdate stepUpdate : setUpdate.getStepUpdates().values()) {
						// Step rows bind only the identifiers, count and refresh date; name, path,
						// table, rebuilds and period are bound as typed nulls.
						setValues(insert, UPDATE_COLUMNS, setUpdate.getUuid(), stepUpdate.getUuid(), null, null, null, stepUpdate.getCount(), null,
								stepUpdate.getLastRefreshDate(), null);
						insert.addBatch();
					}
					executeBatch(helper, insert, insertUpdate);
				}
				// An update with no history entries prepares no history insert.
				if (!setUpdate.getHistoryUpdates().isEmpty()) {
					String insertHistory = insertSQL(historyTable(segmentation), HISTORY_COLUMNS);
					try (PreparedStatement insert = connection.prepareStatement(insertHistory)) {
						for (IHistoryUpdate history : setUpdate.getHistoryUpdates()) {
							// All entries of one update share REBUILD_NO = getNoOfRebuilds(). With
							// 3 rebuilds and two entries, two rows with REBUILD_NO 3 are written,
							// and loading orders them by START_TIME.
							setValues(insert, HISTORY_COLUMNS, setUpdate.getUuid(), setUpdate.getNoOfRebuilds(), history.getPeriodSeq(), history.getMembers(),
									history.getJoiners(), history.getLeaver(), history.getDeleted(), history.getTotal(), history.getStartTime(),
									history.getEndtime());
							insert.addBatch();
						}
						executeBatch(helper, insert, insertHistory);
					}
				}
				connection.commit();
			}
			catch (SQLException e) {
				// The rollback runs before the rethrow so nothing partial is committed; the outer
				// catch then wraps the exception, and try-with-resources closes the connection.
				connection.rollback();
				throw e;
			}
		}
		catch (SQLException | RuntimeException e) {
			throw new SetServiceException("Writing the metadata of set " + setUpdate.getSetName() + " failed: " + e.getMessage(), e);
		}
	}

	public void loadSetMetadata(BusinessSegmentation segmentation, Universe universe, BusinessSet set, IConnectionSolver solver) {
		// A null set, or a segmentation lacking either table object, returns with the set left
		// unchanged.
		if (set == null || segmentation.getSetUpdateTable() == null || segmentation.getSetHistoryUpdateTable() == null) {
			return;
		}
		// Calling Initialize directly lets a resolution failure escape as the helper's runtime
		// exception, because this method declares no checked exception.
		SetServicesHelper helper = SetServicesHelper.Initialize(universe, solver);
		// Without stored metadata the set has not been built (or was emptied): it starts over.
		SetsPJSHelper.resetSet(set);
		// The reset comes first, so when the container's tables are missing the set is returned in
		// its reset state.
		if (!isPresent(helper, updateTable(segmentation)) || !isPresent(helper, historyTable(segmentation))) {
			return;
		}
		try (Connection connection = helper.getConnection()) {
			// Step rows are matched by identifier; a stored row for a step the set no longer has
			// is ignored.
			Map<String, BusinessStep> steps = new HashMap<String, BusinessStep>();
			for (BusinessStep step : set.getSteps()) {
				steps.put(step.getIdentifier(), step);
			}
			try (PreparedStatement select = connection.prepareStatement("SELECT " + String.join(", ", UPDATE_COLUMNS) + " FROM "
					+ updateTable(segmentation) + " WHERE " + SET_UUID + " = ?")) {
				select.setString(1, set.getIdentifier());
				try (ResultSet rows = select.executeQuery()) {
					while (rows.next()) {
						String stepId = rows.getString(STEP_UUID);
						if (stepId == null) {
							// JDBC getLong and getInt return 0 for SQL NULL, so a stored null
							// count or period loads as 0.
							set.setCount(rows.getLong(MEMBER_COUNT));
							set.setNoOfRebuilds(rows.getLong(NO_OF_REBUILDS));
							set.setLastRebuildDate(toDate(rows.getTimestamp(LAST_REFRESH_DATE)));
							set.setLastRefreshPeriod(rows.getInt(LAST_REFRESH_PERIOD));
						}
						else if (steps.containsKey(stepId)) {
							steps.get(stepId).setCount(rows.getLong(MEMBER_COUNT));
							steps.get(stepId).setRefreshDate(toDate(rows.getTimestamp(LAST_REFRESH_DATE)));
						}
					}
				}
			}
			// History entries are added in order of rebuild number and then start time.
			try (PreparedStatement select = connection.prepareStatement("SELECT " + String.join(", ", HISTORY_COLUMNS) + " FROM "
					+ historyTable(segmentation) + " WHERE " + SET_UUID + " = ? ORDER BY " + REBUILD_NO + ", " + START_TIME)) {
				select.setString(1, set.getIdentifier());
				try (ResultSet rows = select.executeQuery()) {
					while (rows.next()) {
						BusinessSetHistory history = BusinesssetFactory.eINSTANCE.createBusinessSetHistory();
						history.setPeriodSequence(rows.getInt(PERIOD_SEQ));
						history.setCurrentRecords(rows.getInt(MEMBERS));
						history.setJoiners(rows.getInt(JOINERS));
						history.setLeavers(rows.getInt(LEAVERS));
						history.setDeleted(rows.getInt(DELETED));
						history.setTotalRecords(rows.getInt(TOTAL));
						history.setBuildStart(toDate(rows.getTimestamp(START_TIME)));
						history.setEndDate(toDate(rows.getTimestamp(END_TIME)));
						set.getHistory().add(history);
					}
				}
			}
		}
		catch (SQLException e) {
			// Only SQLException is wrapped here; a runtime failure propagates as it is.
			throw new SetRebuildServiceException(e, "Loading the metadata of set " + set.getBusinessName() + " failed: " + e.getMessage());
		}
	}

	public void deleteSetMetadataFromDB(BusinessSegmentation segmentation, Universe universe, String setIdentifier, IConnectionSolver solver)
			throws SetServiceException {
		checkTableNames(segmentation);
		SetServicesHelper helper = initialize(universe, solver);
		try (Connection connection = helper.getConnection()) {
			connection.setAutoCommit(false);
			try {
				// Absent tables are skipped, so the delete still works in a container that has
				// only one of the two tables.
				for (String table : new String[] { updateTable(segmentation), historyTable(segmentation) }) {
					if (MTSQLHelper.isTablePresent(helper, table)) {
						delete(helper, connection, table, setIdentifier);
					}
				}
				connection.commit();
			}
			catch (SQLException e) {
				connection.rollback();
				throw e;
			}
		}
		catch (SQLException | RuntimeException e) {
			throw new SetServiceException("Deleting the metadata of set " + setIdentifier + " failed: " + e.getMessage(), e);
		}
	}

	public String serializeSet(BusinessSet set, boolean overrideCurrentDate) throws SetServiceException {
		return SET_SERIALIZER.serialize(set, overrideCurrentDate);
	}

	public BusinessSet deSerializeSet(String xml, boolean isTesting) throws SetServiceException {
		return SET_SERIALIZER.deserialize(xml, isTesting);
	}

	public IDependancyChecker getDependencyChecker(BusinessSegmentation segmentation) {
		return new DependancyChecker(segmentation);
	}

	/**
	 * A system table of the given columns: SET_UUID not null, the other columns nullable.
	 */
	private static TableDesc getTableDesc(String name, String[] columns) {
		TableDesc table = new TableDesc(name);
		for (String columnName : columns) {
			Column column = new Column(columnName);
			column.setType(getType(columnName));
			column.setNull(!SET_UUID.equals(columnName));
			// Column indexes are 1-based and follow array order: the first column gets 1 and the
			// ninth update column gets 9.
			column.setColIndex(table.getColumns().size() + 1);
			table.getColumns().add(column);
		}
		return table;
	}

	/**
	 * Type of a system table column: identifiers and names are strings, dates and times dates, the rest numbers.
	 */
	private static DataType getType(String column) {
		// Any column not listed here, such as MEMBER_COUNT, REBUILD_NO or PERIOD_SEQ, is numeric;
		// this choice also sets the SQL type used to bind a null.
		switch (column) {
		case SET_UUID:
		case STEP_UUID:
		case SET_NAME:
		case SET_PATH:
		case MEMBERSHIP_TABLE:
			return DataType.STRING;
		case LAST_REFRESH_DATE:
		case START_TIME:
		case END_TIME:
			return DataType.DATE;
		default:
			return DataType.NUMERIC;
		}
	}

	private static String insertSQL(String table, String[] columns) {
		// For three columns this yields "(?, ?, ?)"; columns must not be empty, because repeat(-1)
		// throws.
		return "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + "?, ".repeat(columns.length - 1) + "?)";
	}

	/**
	 * Binds the values of the columns in order: strings, numbers and dates (as timestamps); null by column type.
	 */
	private static void setValues(PreparedStatement statement, String[] columns, Object... values) throws SQLException {
		// The values must follow the column array position for position; columns is consulted only
		// to type a null value.
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			// Date is tested before Number, so a Timestamp or Date is bound as a timestamp. Any
			// other non-null value is bound by toString.
			if (value instanceof Date) {
				statement.setTimestamp(i + 1, new Timestamp(((Date) value).getTime()));
			}
			else if (value instanceof Number) {
				// Every Number is bound through longValue, so an Integer count binds as a long and
				// a fractional value such as 2.7 binds as 2.
				statement.setLong(i + 1, ((Number) value).longValue());
			}
			else if (value != null) {
				statement.setString(i + 1, value.toString());
			}
			else {
				DataType type = getType(columns[i]);
				// For example, the null STEP_UUID of the set row binds as VARCHAR, and the null
				// NO_OF_REBUILDS of a step row binds as NUMERIC.
				statement.setNull(i + 1, type == DataType.STRING ? Types.VARCHAR : type == DataType.DATE ? Types.TIMESTAMP : Types.NUMERIC);
			}
		}
	}

	private static void delete(SetServicesHelper helper, Connection connection, String table, String setIdentifier) throws SQLException {
		String sql = "DELETE FROM " + table + " WHERE " + SET_UUID + " = ?";
		try (PreparedStatement delete = connection.prepareStatement(sql)) {
			delete.setString(1, setIdentifier);
			try {
				// The affected row count is logged on success; on failure the error is logged with
				// -1 and rethrown, so the caller's rollback still runs.
				log(helper, sql, true, delete.executeUpdate(), null);
			}
			catch (SQLException e) {
				log(helper, sql, false, -1, e.getMessage());
				throw e;
			}
		}
	}

	private static void execute(SetServicesHelper helper, Statement statement, String sql) throws SQLException {
		try {
			statement.execute(sql);
			// Statements run this way are logged with -1, since no row count is read.
			log(helper, sql, true, -1, null);
		}
		catch (SQLException e) {
			log(helper, sql, false, -1, e.getMessage());
			throw e;
		}
	}

	private static void executeBatch(SetServicesHelper helper, PreparedStatement statement, String sql) throws SQLException {
		try {
			// Negative per-statement results, such as Statement.SUCCESS_NO_INFO (-2), are filtered
			// out so they do not lower the total; results {1, 1, -2} log 2 rows.
			log(helper, sql, true, Arrays.stream(statement.executeBatch()).filter(rows -> rows > 0).sum(), null);
		}
		catch (SQLException e) {
			log(helper, sql, false, -1, e.getMessage());
			throw e;
		}
	}

	/**
	 * Records a statement in the shared log of executed statements.
	 */
	private static void log(SetServicesHelper helper, String sql, boolean success, long rowsAffected, String error) {
		if (success) {
			// Entries carry the business name of the resolved connection; a success records the
			// row count and a failure records the error text.
			SQLStatementContainer.getInstance().addStatement(new Date(), helper.getSolvedConnection().getBusinessName(), sql, true, rowsAffected);
		}
		else {
			SQLStatementContainer.getInstance().addStatement(new Date(), helper.getSolvedConnection().getBusinessName(), sql, false, error);
		}
	}

	private static Date toDate(Timestamp timestamp) {
		// A NULL column stays null instead of becoming a date.
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	private static boolean isPresent(SetServicesHelper helper, String table) {
		// A null or empty name counts as absent without querying the database.
		return table != null && !table.isEmpty() && MTSQLHelper.isTablePresent(helper, table);
	}

	private static String updateTable(BusinessSegmentation segmentation) {
		// The table object must not be null; callers guarantee this through checkTableNames or
		// loadSetMetadata's guard.
		return segmentation.getSetUpdateTable().getTableName();
	}

	private static String historyTable(BusinessSegmentation segmentation) {
		return segmentation.getSetHistoryUpdateTable().getTableName();
	}

	private static void checkTableNames(BusinessSegmentation segmentation) throws SetServiceException {
		// The table objects are tested before their names because updateTable and historyTable
		// dereference them.
		if (segmentation.getSetUpdateTable() == null || segmentation.getSetHistoryUpdateTable() == null || updateTable(segmentation) == null
				|| historyTable(segmentation) == null) {
			throw new SetServiceException("The sets container has no system table names; they are set when the container is created");
		}
	}

	private static SetServicesHelper initialize(Universe universe, IConnectionSolver solver) throws SetServiceException {
		try {
			return SetServicesHelper.Initialize(universe, solver);
		}
		catch (RuntimeException e) {
			// A resolution failure becomes checked here, so callers handle it alongside the SQL
			// failures.
			throw new SetServiceException("The connection of universe cannot be resolved: " + e.getMessage(), e);
		}
	}
}
