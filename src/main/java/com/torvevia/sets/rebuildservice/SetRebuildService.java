/*
 * Materializes business sets into database tables. It validates the task, creates membership and
 * metadata tables on demand, generates step and membership-table SQL, executes it, and then stores
 * the resulting set update and returns it as XML. Each operation builds its own
 * QueryExecutionHandler through SetRebuildServiceHelper.Initialize. Helper objects add queries to
 * that handler, and nothing reaches the database until executeQueries runs. The ISetServices
 * reference is resolved in init and then used for the metadata delete, write, load, create and
 * drop calls, so init has to run first.
 */
package com.torvevia.sets.rebuildservice;

import com.torvevia.dsl.framework.service.AbstractManagedService;
import com.torvevia.dsl.framework.service.ServiceContext;
import com.torvevia.dsl.framework.service.ServiceException;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.services.relational.SolvedRelationalConnection;
import com.torvevia.mds.services.solver.AbstractConnectionSolver;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.SetType;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.sets.businessset.XIBusinessSet;
import com.torvevia.mds.sets.calendars.Calendar;
import com.torvevia.mds.sets.calendars.Period;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sdk.core.logging.ILogger;
import com.torvevia.sdk.core.logging.Level;
import com.torvevia.sdk.core.logging.LoggerFactory;
import com.torvevia.semanticlayer.qt.SetAnalysisService;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.helpers.TableHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.rebuildservice.internal.SetRebuildError;
import com.torvevia.sets.rebuildservice.metadata.MetaDataUpdateHandler;
import com.torvevia.sets.rebuildservice.query.QueryExecutionHandler;
import com.torvevia.sets.rebuildservice.query.SetDetailTableHandler;
import com.torvevia.sets.rebuildservice.query.SetMembershipTableManager;
import com.torvevia.sets.rebuildservice.query.StepQueryHandler;
import com.torvevia.sets.rebuildservice.steps.visualsets.VSCountQueryBuilder;
import com.torvevia.sets.services.ISetServices;
import com.torvevia.sets.services.SetServiceException;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.helpers.SetServicesHelper;
import com.torvevia.sets.services.metadata.ISetUpdate;
import com.torvevia.sets.services.metadata.xml.ISetUpdateSerializer;
import com.torvevia.sets.services.metadata.xml.XMLSetUpdateSerializer;
import com.torvevia.sets.services.sql.SyntaxManager;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.tools.commons.exception.NestedException;

import java.io.StringWriter;

public class SetRebuildService extends AbstractManagedService {

    private static final long serialVersionUID = -20181387234518098L;
    private static final ILogger LOGGER = LoggerFactory.getLogger(SetRebuildService.class.getCanonicalName());
    /**
     * Transient, so it is not serialized with the service. It stays null until init runs.
     */
    private transient ISetServices setServices;

    /**
     * Lifecycle hook that wires the service through init, using the context's session.
     */
    @Override
    public void serviceCreate(final ServiceContext serviceContext) throws ServiceException {

        init(serviceContext.getSession());

    }

    /**
     * Resolves ISetServices from the session and casts it. A service constructed by hand must call
     * this before emptySet, loadSet, buildSet with a count, or the metadata table methods, because
     * those use setServices without checking it.
     */
    public void init(final ManagedSession managedSession) throws ServiceException {

        setServices = (ISetServices) managedSession.getService(ISetServices.class);
    }

    /**
     * Returns true when the subject's membership table is unusable in any way: there is no table
     * object, the name is null or empty, or the table is not flagged as created. The checks run in
     * this order so that each later one can dereference safely. Example: a table named with the
     * created flag false passes the first three checks and returns true at the fourth.
     */
    private boolean isEmptyM13NTable(BusinessSegmentation businessSegmentation, com.torvevia.mds.sets.businessset.BusinessSet businessSet) {

        if (businessSet.getSubject(businessSegmentation).getMembershipTable() == null) {

            return true;
        }
        if (businessSet.getSubject(businessSegmentation).getMembershipTable().getTableName() == null) {

            return true;
        }

        if (businessSet.getSubject(businessSegmentation).getMembershipTable().getTableName().length() == 0) {

            return true;
        }

        if (!businessSet.getSubject(businessSegmentation).getMembershipTable().isIsTableCreated()) {

            return true;
        }

        return false;
    }

    /**
     * Purges one set. The detail handler queues delete queries, the set's metadata rows are
     * deleted, and then the queued queries run. For XI sets or missing membership tables it
     * returns a message instead of throwing, so callers must read the returned text to tell
     * success from refusal.
     */
    public String emptySet(final BusinessSegmentation businessSegmentation, final Universe universe, final BusinessSet businessSet, IConnectionSolver loginToken)
            throws SetRebuildServiceException {

        // XI 3.1 sets are refused before any connection work is done.
        if (businessSet instanceof XIBusinessSet) {
            return "Cannot modify an XI 3.1 membership";
        }

        if (isEmptyM13NTable(businessSegmentation, businessSet)) {
            return "Membership Table does not exist";
        }

        QueryExecutionHandler queryHandler = SetRebuildServiceHelper.Initialize(universe, businessSegmentation, loginToken);
        AliasGenerator aliasGen = new AliasGenerator();
        SetDetailTableHandler detailTableHandeler = new SetDetailTableHandler(businessSegmentation, businessSet, queryHandler, aliasGen, queryHandler.getSyntax());
        // This only queues the delete SQL on queryHandler; nothing runs yet.
        detailTableHandeler.emptySet();

        try {
            // The metadata delete comes first. If it throws, executeQueries is never reached and
            // the queued membership deletes are never run.
            setServices.deleteSetMetadataFromDB(businessSegmentation, universe, businessSet.getIdentifier(), loginToken);
            queryHandler.executeQueries();
        }
        catch (SetServiceException e) {
            LOGGER.log(Level.ERROR, "Deleting Sets Metadata", e);
            throw new SetRebuildServiceException(e);
        }
        catch (CSException e) {
            LOGGER.log(Level.ERROR, "Deleting Sets Metadata", e);
            throw new SetRebuildServiceException(e);
        }

        return businessSet.getBusinessName() + ": has been purged";
    }

    /**
     * Purges a set by identifier and subject instead of by BusinessSet object, so the detail
     * handler gets a null set. Unlike emptySet, it makes no XI or membership-table check first.
     */
    public String emptyAdhocSet(final BusinessSegmentation businessSegmentation, final Universe universe, final Subject subject, final String setIdentifier,
            IConnectionSolver loginToken) throws SetRebuildServiceException {

        QueryExecutionHandler queryHandler = SetRebuildServiceHelper.Initialize(universe, businessSegmentation, loginToken);

        AliasGenerator aliasGen = new AliasGenerator();
        SetDetailTableHandler detailTableHandeler = new SetDetailTableHandler(businessSegmentation, null, queryHandler, aliasGen, queryHandler.getSyntax());
        detailTableHandeler.emptySet(setIdentifier, subject);

        try {
            setServices.deleteSetMetadataFromDB(businessSegmentation, universe, setIdentifier, loginToken);
            queryHandler.executeQueries();
        }
        catch (SetServiceException e) {
            LOGGER.log(Level.ERROR, "Deleting Sets Metadata", e);
            throw new SetRebuildServiceException(e);
        }
        catch (CSException e) {
            LOGGER.log(Level.ERROR, "Deleting Sets Metadata", e);
            throw new SetRebuildServiceException(e);
        }

        return "Set has been purged";
    }

    /**
     * Runs the single build the given number of times and reloads the set's metadata after each
     * pass. Only the XML of the last pass is returned. If builds is 0 or negative, nothing runs
     * and the result is the empty string.
     */
    public String buildSet(final TaskParameters taskParameters, int builds) throws SetRebuildServiceException {
        String result = "";
        for (int i = 0; i < builds; i++) {
            result = buildSet(taskParameters);
            setServices.loadSetMetadata(taskParameters.getSegmentation(), taskParameters.getUniverse(), taskParameters.getSet(), taskParameters.getSolver());
        }
        return result;
    }

    /**
     * Builds one set. Validation and canBuild come first, then the step queries, then the
     * membership-table update driven by a temp table or a query string. After all queued SQL runs,
     * the ISetUpdate is derived, persisted, applied to the set and serialized to XML. The writer
     * stays empty, and "" is returned, only if canBuild were to return false.
     */
    public String buildSet(final TaskParameters taskParameters) throws SetRebuildServiceException {
        // A segmentation that carries its own universe is rejected; the universe must come from
        // the task parameters instead.
        if (taskParameters.getSegmentation() != null && taskParameters.getSegmentation().getUniverse() != null) {
            throw new SetRebuildServiceException("Segmentation must have a null universe");
        }

        // A null segmentation, universe, set or solver stops the build here, before any connection
        // is opened.
        if (!isTaskParamtersSet(taskParameters)) {
            throw new SetRebuildServiceException("taskParameters are not correctly set");
        }

        AliasGenerator aliasGen = new AliasGenerator();
        QueryExecutionHandler queryHandler = SetRebuildServiceHelper.Initialize(taskParameters.getUniverse(), taskParameters.getSegmentation(), taskParameters.getSolver());
        MetaDataUpdateHandler metaDataHandler = new MetaDataUpdateHandler(taskParameters.getSet(), queryHandler);
        // The metadata handler is attached before any query is queued, and it later produces the
        // set update from this handler's work.
        queryHandler.setMetaDataUpdateHandler(metaDataHandler);
        // When requested, executed statements are recorded into the caller's own collection.
        if (taskParameters.isRetrieveSQLStatements()) {
            queryHandler.setExecutedStatements(taskParameters.getExecutedStatements());
        }
        StringWriter writer = new StringWriter();
        try {

            // canBuild either returns true or throws. Its exceptions land in the catch below,
            // which runs cleanup and wraps them.
            if (canBuild(taskParameters)) {

                SetDetailTableHandler detailTableHandeler = new SetDetailTableHandler(taskParameters.getSegmentation(), taskParameters.getSet(), queryHandler, aliasGen,
                        queryHandler.getSyntax());
                // Both handlers share one AliasGenerator and one query handler, so all of their
                // SQL lands in the same queue.
                StepQueryHandler stepQueryHandler = new StepQueryHandler(taskParameters.getSet(), taskParameters.getSegmentation(), taskParameters.getUniverse(), queryHandler,
                        aliasGen, queryHandler.getSyntax(), taskParameters.getSolver());

                stepQueryHandler.buildStepQueries();

                // If the step queries materialize into a temp table, the detail handler reads from
                // it and gets an empty query string. Otherwise it gets the step query text
                // directly.
                if (stepQueryHandler.isUsingTempTable()) {
                    detailTableHandeler.setTempTable(stepQueryHandler.getTempTable());
                    detailTableHandeler.updateM13NTable("");
                }
                else {
                    detailTableHandeler.updateM13NTable(stepQueryHandler.getVDQueryString());
                }

                // Runs every query queued by both handlers; the metadata update below depends on
                // this having finished.
                queryHandler.executeQueries();

                // The combination-strategy flag from the step handler shapes how the update is
                // derived.
                ISetUpdate setsUpdate = metaDataHandler.doMetaDataUpdate(taskParameters.getSegmentation(), stepQueryHandler.isCombinationStrategy());

                // When setServices is null, persisting is skipped, but the in-memory update and
                // the XML are still produced.
                if (setServices != null) {
                    try {
                        setServices.writeSetMetadataToDB(taskParameters.getSegmentation(), taskParameters.getUniverse(), setsUpdate, taskParameters.getSolver());
                    }
                    catch (SetServiceException e) {
                        LOGGER.log(Level.ERROR, "Deleting Sets Metadata", e);
                        throw new SetRebuildServiceException(e);
                    }
                }

                // Applies the same update to the in-memory set, so the caller's object reflects
                // the build.
                SetRebuildServiceHelper.updateSet(taskParameters.getSet(), setsUpdate);

                ISetUpdateSerializer updateSerializer = XMLSetUpdateSerializer.createXMLSetUpdateSerializer();
                updateSerializer.serializeSetUpdate(setsUpdate, writer);

            }
        }
        catch (Exception e) {

            // Any failure, including validation errors from canBuild, triggers the post-query
            // cleanup. A cleanup failure is only logged, so the original error is the one that
            // propagates.
            try {
                queryHandler.executePostQueries(null);
            }
            catch (Exception exception) {

                LOGGER.log(Level.ERROR, "SetCleanup failed. this is expected if tables where already removed", exception);
            }

            LOGGER.log(Level.ERROR, "An Exception Occured", e);

            // A disposed solver is rethrown through NestedException.create instead of being
            // wrapped as a rebuild error.
            if (e instanceof AbstractConnectionSolver.SolverDisposedException) {

                throw NestedException.create(e);
            }

            // Every other error becomes PROCESSING_SET_FAILED, formatted with the set and universe
            // business names.
            throw new SetRebuildServiceException(SetRebuildError.PROCESSING_SET_FAILED, e, taskParameters.getSet().getBusinessName(), taskParameters.getUniverse().getBusinessName());

        }

        return writer.toString();
    }

    /**
     * Builds a visual-set count query using the universe connection's SQL syntax and returns the
     * SQL text without executing it.
     */
    public String getVSCount(final TaskParameters taskParameters, VisualSetParentUniverse vsParentUni) throws SetRebuildServiceException {

        SolvedRelationalConnection connection = SetRebuildServiceHelper.getSolvedConnection(taskParameters.getUniverse(), taskParameters.getSolver());
        SyntaxManager syntaxManager;
        try {
            syntaxManager = new SyntaxManager(taskParameters.getUniverse(), connection, taskParameters.getSolver());
        }
        catch (SetServiceException e) {
            throw new SetRebuildServiceException(e);
        }
        VSCountQueryBuilder countQueryBuilder = new VSCountQueryBuilder(taskParameters.getSegmentation(), taskParameters.getUniverse(), taskParameters.getSet(),
                taskParameters.getSolver(), vsParentUni, syntaxManager.getSyntax());

        return countQueryBuilder.getQuery();
    }

    /**
     * Precondition gate for buildSet that also has side effects: it creates the metadata tables
     * and the subject's membership table when they are not yet flagged as created. It throws when
     * there are no steps, when container table names are missing, or when a calendar rule is
     * broken.
     */
    private boolean canBuild(final TaskParameters taskParameters) throws SetRebuildServiceException {

        BusinessSet set = taskParameters.getSet();
        BusinessSegmentation businessSegmentation = taskParameters.getSegmentation();
        Universe universe = taskParameters.getUniverse();
        IConnectionSolver loginToken = taskParameters.getSolver();

        if (set.getSteps().size() < 1) {
            throw new SetRebuildServiceException(SetRebuildError.NO_STEP, null, set.getBusinessName());
        }

        // Both system table names must exist, but only the update table's created flag decides
        // whether the metadata tables are created.
        if ((businessSegmentation.getSetUpdateTable() == null) || (businessSegmentation.getSetHistoryUpdateTable() == null)) {
            throw new SetRebuildServiceException("Please recreate the sets container. The system table names should have been set when the container was created");
        }

        if (!businessSegmentation.getSetUpdateTable().isIsTableCreated()) {
            createSetMetadataTables(businessSegmentation, universe, loginToken);
        }

        if (set.getSubject(businessSegmentation).getMembershipTable() == null) {
            throw new SetRebuildServiceException("Please recreate the sets container. The subject table names should have been set when the container was created");
        }

        // Check for the first look up table, create it if necessary
        if (!set.getSubject(businessSegmentation).getMembershipTable().isIsTableCreated()) {
            createMembershipTableForSubject(businessSegmentation, universe, set.getSubject(businessSegmentation), loginToken);
        }

        // Check if the calendar has any periods defined

        if (set.getType() == SetType.CALENDAR) {
            // A calendar set needs at least one period. A non-autofill set whose lastRefreshPeriod
            // equals the period count is already fully built. Example: with 12 periods and
            // lastRefreshPeriod 12, it is rejected.
            Calendar setCalendar = businessSegmentation.getCalendarFromIdentifier(set.getCalendarIdentifier());

            if (setCalendar.getPeriods().size() <= 0) {
                throw new SetRebuildServiceException("Calendar has no periods. The calendar for this set has no periods");
            }

            // Check that hte set has not been materialised over all the periods
            if (!set.isIsAutoFill() && (set.getLastRefreshPeriod() == setCalendar.getPeriods().size())) {
                throw new SetRebuildServiceException("Cannot materialize this set. The set has been built for all the periods of the calendar");
            }

            // This remember the period index start at 0
            if (set.getLastRefreshPeriod() < setCalendar.getPeriods().size()) {
                // Check that Todays Date falls into a period of a calendar.
                // It can only build past or today.
                Period period = null;
                java.util.Calendar todaysDate = SetRebuildServiceHelper.getTodaysDate(set);
                // lastRefreshPeriod serves as the zero-based index of the next period. For
                // autofill, that period must not start after today; for example, lastRefreshPeriod
                // 3 checks the fourth period's start date. Without autofill, today must fall
                // inside some period. When the index is not below the period count, both checks
                // are skipped.
                if (set.isIsAutoFill()) {
                    period = setCalendar.getPeriods().get(set.getLastRefreshPeriod());
                    if (period.getStartDate().getTime() > todaysDate.getTime().getTime()) {
                        throw new SetRebuildServiceException("Cannot materialize the set. Calendar periods in the future cannot be materialized");
                    }
                }
                else {
                    period = setCalendar.getCurrentPeriod(todaysDate.getTime());
                    if (period == null) {
                        throw new SetRebuildServiceException("Cannot materialize this set. Todays date does not fall into any period in this calendar");
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks the table name, creates the table only if the database does not already have it, and
     * then records the owner, qualifier and created flag on the subject's table object.
     */
    public void createMembershipTableForSubject(final BusinessSegmentation businessSegmentation, final Universe universe, final Subject subject,
            IConnectionSolver loginToken) throws SetRebuildServiceException {
        QueryExecutionHandler queryHandler = SetRebuildServiceHelper.Initialize(universe, businessSegmentation, loginToken);
        SetMembershipTableManager setMembershipTableManager = new SetMembershipTableManager(queryHandler);

        // A null or empty name throws before any database lookup.
        if ((subject.getMembershipTable().getTableName() == null) || (subject.getMembershipTable().getTableName().isEmpty())) {
            throw new SetRebuildServiceException("Invalid BusinesSegmentation state. These should be set when the container is created");
        }

        SetServicesHelper helper = SetServicesHelper.Initialize(universe, loginToken);

        // If the table already exists, creation is skipped, but the owner, qualifier and created
        // flag below are still set on the model.
        if (!MTSQLHelper.isTablePresent(helper, subject.getMembershipTable().getTableName())) {
            setMembershipTableManager.creatMembershipTableForSubject(queryHandler.getSyntax(), businessSegmentation, universe, subject);
        }

        SetAnalysisService service = SetAnalysisService.FactoryProducer.instance().getService(universe, loginToken);

        // The segmentation's values win when they are non-empty. For example, an M13nOwner of ""
        // falls back to getDefaultOwner(true), and the qualifier is chosen the same way.
        String owner = ((businessSegmentation.getM13nOwner() != null) && (businessSegmentation.getM13nOwner().length() > 0)) ? businessSegmentation.getM13nOwner() : service
                .getDefaultOwner(true);

        String qualifier = ((businessSegmentation.getM13nQualifier() != null) && (businessSegmentation.getM13nQualifier().length() > 0)) ? businessSegmentation.getM13nQualifier()
                : service.getDefaultQualifier(true);

        subject.getMembershipTable().setOwner(owner);
        subject.getMembershipTable().setQualifier(qualifier);
        subject.getMembershipTable().setIsTableCreated(true);
    }

    /**
     * Delegates to setServices and wraps SetServiceException after logging it.
     */
    public void createSetMetadataTables(final BusinessSegmentation businessSegmentation, final Universe universe, IConnectionSolver loginToken)
            throws SetRebuildServiceException {
        try {
            setServices.createMetaDataTables(businessSegmentation, universe, loginToken);

        }
        catch (SetServiceException e) {
            LOGGER.log(Level.ERROR, "Creating Sets Metadata tables", e);
            throw new SetRebuildServiceException(e);
        }

    }

    /**
     * Returns the message produced by setServices.dropMetaDataTables.
     */
    public String dropSetMetadataTables(final BusinessSegmentation businessSegmentation, final Universe universe, IConnectionSolver loginToken)
            throws SetRebuildServiceException {
        try {
            return setServices.dropMetaDataTables(businessSegmentation, universe, loginToken);
        }
        catch (SetServiceException e) {
            LOGGER.log(Level.ERROR, "Dropping Sets Metadata tables", e);
            throw new SetRebuildServiceException(e);
        }

    }

    /**
     * Drops the metadata tables first and then the subject tables. A SetServiceException from the
     * first step stops the method before the subject tables are touched.
     */
    public String dropAllContainerTables(final BusinessSegmentation businessSegmentation, final Universe universe, IConnectionSolver loginToken)
            throws SetRebuildServiceException {

        QueryExecutionHandler queryHandler = SetRebuildServiceHelper.Initialize(universe, businessSegmentation, loginToken);

        try {
            setServices.dropMetaDataTables(businessSegmentation, universe, loginToken);

            SetMembershipTableManager setMembershipTableManager = new SetMembershipTableManager(queryHandler);
            setMembershipTableManager.dropSubjectTables(businessSegmentation);

            return "Container table have been dropped";
        }
        catch (SetServiceException e) {
            LOGGER.log(Level.ERROR, "Dropping Sets Metadata tables", e);
            throw new SetRebuildServiceException(e);
        }

    }

    /**
     * Checks the name with TableHelper, using a query handler bound to this universe's connection
     * and syntax.
     */
    public boolean isMembershipTableNameValid(final BusinessSegmentation businessSegmentation, final Universe universe, final String tableName, IConnectionSolver loginToken)
            throws SetRebuildServiceException {

        QueryExecutionHandler queryHandler = SetRebuildServiceHelper.Initialize(universe, businessSegmentation, loginToken);

        return TableHelper.isTableNameValid(queryHandler, tableName);
    }

    /**
     * Queues the rename, executes it, and only then updates the in-memory name. A failed rename
     * throws and leaves the model's old name in place.
     */
    public String renameSubjectM13NTable(final BusinessSegmentation businessSegmentation, final Universe universe, final Subject subject, IConnectionSolver loginToken,
            final String newName) throws SetRebuildServiceException {

        QueryExecutionHandler queryHandler = SetRebuildServiceHelper.Initialize(universe, businessSegmentation, loginToken);

        SetMembershipTableManager setMembershipTableManager = new SetMembershipTableManager(queryHandler);
        setMembershipTableManager.renameMembershipTable(subject.getMembershipTable().getTableName(), newName);

        try {
            queryHandler.executeQueries();
        }
        catch (CSException e) {
            LOGGER.log(Level.ERROR, "Renaming subject table", e);
            throw new SetRebuildServiceException(e);
        }

        subject.getMembershipTable().setTableName(newName);

        return newName;
    }

    /**
     * All four inputs (segmentation, universe, set and solver) must be non-null for a build or
     * load.
     */
    private boolean isTaskParamtersSet(TaskParameters taskParameters) {

        if (taskParameters.getSegmentation() == null) {
            return false;
        }
        if (taskParameters.getUniverse() == null) {
            return false;
        }
        if (taskParameters.getSet() == null) {
            return false;
        }

        if (taskParameters.getSolver() == null) {
            return false;
        }

        return true;
    }

    /**
     * Does nothing when any required parameter is missing; no error is raised.
     */
    public void loadSet(TaskParameters taskParameters) {

        if (isTaskParamtersSet(taskParameters)) {
            setServices.loadSetMetadata(taskParameters.getSegmentation(), taskParameters.getUniverse(), taskParameters.getSet(), taskParameters.getSolver());
        }
    }

}
