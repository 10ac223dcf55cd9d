package com.torvevia.sets.rebuildservice.m13n;

import com.torvevia.dsl.framework.service.ServiceException;
import com.torvevia.dsl.framework.service.ServiceNotFoundException;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.dsl.framework.session.SessionException;
import com.torvevia.mds.services.relational.SolvedRelationalConnection;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.sets.materialization.client.ISetMaterializationService;
import com.torvevia.sets.materialization.client.task.BuildOptions;
import com.torvevia.sets.materialization.client.task.TaskResponse;
import com.torvevia.sets.materialization.task.TaskStatus;
import com.torvevia.sets.rebuildservice.IMaterializationManager;
import com.torvevia.sets.rebuildservice.ISetRebuildService;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.internal.Options;
import com.torvevia.sets.services.ISetServices;
import com.torvevia.sets.services.SetServiceException;
import com.torvevia.sets.services.dependancy.IDependancyChecker;
import com.torvevia.sets.services.sqllog.SQLStatement;
import com.torvevia.sets.services.sqllog.SQLStatementContainer;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;

import java.util.Date;
import java.util.Set;

public class PJSM13NService implements ISetRebuildService {


    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1116591778673524899L;

    /**
     * The text to use to split up the multiple set XML definitions
     */
    private static final String SET_SERIALIZED_SPLITTER = ":::BUSINESS_SET_SPLITTER:::";

    /**
     * Name of the PJS set materialization service
     */
    private static String M13N_SERVICE_NAME = "SetMaterializationService";

    /**
     * Handle to the PJS set materialization service
     */
    private ISetMaterializationService pjsM13NService = null;

    /**
     * This is the PJS session credentials
     */
    private IEnterpriseSession enterpriseSession = null;

    /**
     * A handle to the set services so we can serialize the set and it's
     * dependancies as XML for transmission to PJS
     */
    private ISetServices setServices = null;

    /**
     * Initialise the PJS Rebuild Service
     * 
     * @param session
     *            the current managed session
     */
    public PJSM13NService(final ManagedSession session) {

	// The enterprise session is obtained first, because the PJS service is looked up through it.
	try {

	    // first get an enterprise session
	    this.enterpriseSession = session
		    .getNativeSession().getSessionHandler(
			    IEnterpriseSession.class);

	    // get handle to the Set Services - to retrieve serialized XML
	    this.setServices = (ISetServices) session
		    .getService(ISetServices.class);

	    //  reference the PJS materialization service
	    this.pjsM13NService = (ISetMaterializationService) this.enterpriseSession
		    .getService(M13N_SERVICE_NAME);

	} catch (SessionException se) {
	    // SetRebuildServiceException is thrown here without being declared, so it is unchecked. A
	    // constructor failure therefore reaches callers without a throws clause.
	    throw new SetRebuildServiceException(se);
	} catch (SDKException se) {
	    throw new SetRebuildServiceException(se);
	} catch (ServiceNotFoundException se) {
	    throw new SetRebuildServiceException(se);
	}

    }

    //
    // METHODS INHERITED FROM SET REBUILD SERVICE
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildSet(final BusinessSegmentation businessSegmentation,
	    final BusinessSet set, final int numberOfBuilds,
	    final IConnectionSolver solver,
			final IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {
	return this.buildSetPJS(businessSegmentation, set, numberOfBuilds, solver, event);
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public String buildSet(final BusinessSegmentation businessSegmentation,
	    final BusinessSet set,
	    final IConnectionSolver solver,
			final IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {
	// This overload always requests exactly one build.
	return this.buildSetPJS(businessSegmentation, set, 1, solver, event);
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public String dropAllContainerTables(
	    final BusinessSegmentation businessSegmentation,
			final IConnectionSolver solver,
			final IMaterializationManager.M13NEvent event)
	    throws SetRebuildServiceException {

    	// pollForStatus reads the CMS location from event.segmentation on every status check, so
    	// it has to be set before polling starts.
    	event.segmentation = businessSegmentation;
    	SolvedRelationalConnection sc = null;
		TaskResponse response = null;
		try {

	    // log this activity to the history screen
	    SQLStatementContainer.getInstance().addNonSQLStatement(
		    new Date(System.currentTimeMillis()),
		    businessSegmentation.getBusinessName(),
		    "Deleting container tables using Sets PJS",
		    true,
		    SQLStatement.MessageType.INFO,
		    "");

	    // request removal of container tables
	    response = this.pjsM13NService.dropAllContainerTables(
		    this.enterpriseSession, businessSegmentation
			    .getCmsLocation().getIdentifier());

	    // wait for response
	    sc = SetRebuildServiceHelper.getSolvedConnection(businessSegmentation.getUniverse(), solver);
	    response = this.pollForStatus(response,
		    businessSegmentation.getBusinessName(),
		    event,
		    sc.getBusinessName());

	} catch (Exception e) {
	    throw new SetRebuildServiceException(e);
	}

	// The result returned comes from the polled response of the finished drop.
	return response.getResult();

    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public String emptySet(final BusinessSegmentation businessSegmentation,
	    final BusinessSet set,
			final IConnectionSolver solver,
			final IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {

    	final String setPathName = SetRebuildServiceHelper.getSetNodePath(set);
		TaskResponse response = null;
		SolvedRelationalConnection sc;
        try {

            // log this activity to the history screen
            SQLStatementContainer.getInstance().addNonSQLStatement(
                    new Date(System.currentTimeMillis()),
                    setPathName,
                    "Emptying Set using Sets PJS", true, SQLStatement.MessageType.INFO,
                    "");

            // request to empty a set
            response = this.pjsM13NService.emptySet(
                    this.enterpriseSession,
                    businessSegmentation.getCmsLocation().getIdentifier(),
                    set.getSubject(businessSegmentation).getIdentifier(),
                    set.getIdentifier());

            // wait for response
            sc = SetRebuildServiceHelper.getSolvedConnection(businessSegmentation.getUniverse(), solver);
            response = this.pollForStatus(response,
                    setPathName,
                    event,
                    sc.getBusinessName());

        } catch (Exception e) {
            throw new SetRebuildServiceException(e);
        }

        // As with dropping tables, the returned result is taken from the polled response.
        return response.getResult();

    }

    @Override
    public String  getVSCount(final TaskParameters taskParameters, final VisualSetParentUniverse vsParentUni)
			throws SetRebuildServiceException {
    	return null;
	}

	//
	// PJS Helper Methods
	//

	/**
     * This method is responsible for sending a build request to the Set
     * materialization project. Requests can be build serialized or
     * un-serialized. This decision is based on whether the set is new
     * (version 0) or has been modified since creation.
     * 
     * @param setToBuild
     *            the set to be built
     * @param numberOfBuilds
     *            the number of parent builds to request
     * @return the resulting success/failure message from the PJS
     * @throws SetRebuildServiceException
     *             thrown following an encounted exception
     */
    private String buildSetPJS(
    		final BusinessSegmentation businessSegmentation,
    		final BusinessSet setToBuild,
			final int numberOfBuilds,
			final IConnectionSolver solver,
			final IMaterializationManager.M13NEvent event)
	    throws SetRebuildServiceException{

	// the response from the pjs request
		TaskResponse response = null;

	// a string to represent the native set
		final String setPathName = SetRebuildServiceHelper.getSetNodePath(setToBuild);

	// set up the build options
		BuildOptions buildOptions = new BuildOptions();
		// numberOfBuilds is passed through unchanged; no range check is made here.
		buildOptions.setNumOfBuilds(numberOfBuilds);
		// Options.enableSQLFromPJS decides whether PJS returns the executed SQL.
		// outputSQLStatements logs nothing when the list is null or empty.
		buildOptions.setRetrieveSQL(Options.enableSQLFromPJS);

	try {

	    // if a serialized rebuild is required
	    if (this.isSerializationRequired(setToBuild)) {

	    	String serialisedSets = null;

			// log this activity to the history screen
	    	SQLStatementContainer.getInstance().addNonSQLStatement(
                    new Date(System.currentTimeMillis()),
                    setPathName,
                    "Serializing Set for transport to PJS",
                    true,
                    SQLStatement.MessageType.INFO,
                    "");

	    // get the serialized set from Sets MDS Services, passing whether
	    // the current date should be overridden
	    serialisedSets = setServices.serializeSet(setToBuild,
		    SetRebuildServiceHelper.isOverrideCurrentDate(setToBuild));

	    //log details of what is being sent to PJS
	    SQLStatementContainer.getInstance().addNonSQLStatement(
                new Date(System.currentTimeMillis()),
                setPathName,
                serialisedSets,
                true,
                SQLStatement.MessageType.INFO,
                "");

	    // serialize the sets this set depends on
	    final String serializedDependancies = this.serializeDependancies(businessSegmentation, setToBuild);
	    // A null value leaves the option unset, which happens only when the set has no underlying
	    // sets.
	    if(serializedDependancies!=null){
	    	buildOptions.setSerializedDependancies(serializedDependancies);
	    }

	    // tell pjs to build a set using these serialized XML strings
	    response = this.pjsM13NService.buildSerializedSet(
		    this.enterpriseSession,
		    businessSegmentation.getCmsLocation().getIdentifier(),
		    setToBuild.getIdentifier(),
		    serialisedSets, buildOptions);

	} else { // direct pjs - no need to serialized set

		//Log the request
		SQLStatementContainer.getInstance().addNonSQLStatement(
    			new Date(System.currentTimeMillis()),
    			setPathName,
    			"Materializing using Sets PJS",
    			true,
    			SQLStatement.MessageType.INFO,
    			"");
		// tell pjs to build the set directly
	    response = this.pjsM13NService.buildSet(
	    		this.enterpriseSession,
	    		businessSegmentation.getCmsLocation().getIdentifier(),
			    setToBuild.getIdentifier(), buildOptions);

	}

	    // poll the PJS for a response on this request
	    SolvedRelationalConnection sc = SetRebuildServiceHelper.getSolvedConnection(businessSegmentation.getUniverse(), solver);
	    // pollForStatus throws on ERROR and UNKNOWN, so a normal return here means the status is
	    // COMPLETE. The table-created flags below are therefore set after every build that
	    // returns.
	    response = this.pollForStatus(response, setPathName, event, sc.getBusinessName());

	} catch (Exception e) {

	    throw new SetRebuildServiceException(e);

	}

	// if rebuild was a success
	if (response.getStatus() == TaskStatus.COMPLETE) {

		// flag that created tables required to maintained versions
		// have been actually created
		this.updateBusinessSegmentationTables(businessSegmentation,
			setToBuild);

	}

	// inform sets
	return response.getResult();
    }

    /**
     * A group is always built directly by its identifier. Nothing is serialized, and no
     * table-created flags are set after completion.
     */
    @Override
    public String buildGroup(BusinessSegmentation businessSegmentation,
            ProcessingGroup group, int numberOfBuilds, IConnectionSolver solver,
            IMaterializationManager.M13NEvent event) throws SetRebuildServiceException {

        TaskResponse response = null;

        // set up the build options
        BuildOptions buildOptions = new BuildOptions();
        buildOptions.setNumOfBuilds(numberOfBuilds);
        buildOptions.setRetrieveSQL(Options.enableSQLFromPJS);

        try {

            //Log the request
            SQLStatementContainer.getInstance().addNonSQLStatement(
                    new Date(System.currentTimeMillis()),
                    group.getBusinessName(),
                    "Materializing using Sets PJS",
                    true,
                    SQLStatement.MessageType.INFO,
                    "");

            response = this.pjsM13NService.buildGroup(
                    this.enterpriseSession,
                    businessSegmentation.getCmsLocation().getIdentifier(),
                    group.getIdentifier(), buildOptions);

            SolvedRelationalConnection sc = SetRebuildServiceHelper.getSolvedConnection(businessSegmentation.getUniverse(), solver);
	        response = this.pollForStatus(response, group.getBusinessName(), event, sc.getBusinessName());

        } catch (Exception e) {
            throw new SetRebuildServiceException(e);
        }
        // inform sets
        return response.getResult();
    }

    /**
     * This method checks whether a serialization request must be made to PJS or
     * not. Serialization is required when the set is new (version 0) or when
     * its version is > 0 and its definition differs from its initial
     * signature.
     * 
     * @param setToBuild
     *            the set to build
     * @return true if the set is new or has been modified, false otherwise
     */
    private boolean isSerializationRequired(final BusinessSet setToBuild) {

	// it's a new set, always serialize so that all set dependancies are
	// rebuilt
	if (setToBuild.getVersion() == 0) {
	    return true;
	}

	// get definition and initialsignature
	final String definition = setToBuild.getDefinition();
	final String initialSig = setToBuild.getInitialSignature();

	// it's not new, but it has been modified
	if (setToBuild.getVersion() > 0 && !definition.equals(initialSig)) {
	    return true;
	}

	// Reached for unchanged sets with a positive version, and also for any negative version.
	return false;
    }

    /**
     * This method is responsible for serializing the sets directly underlying
     * the set to build that require serialization and belong to a different
     * subject.
     *
     * @param setToBuild
     *            the builtset from which to obtain parent set dependancies
     * @return a formatted string of set xml's to pass to PJS, or null if the
     *         set has no underlying sets
     * @throws SetServiceException
     *             thrown following an encountered exception
     * @throws Exception
     *             thrown by set dependancy checker
     */
    private String serializeDependancies(
    		final BusinessSegmentation businessSegmentation,
			final BusinessSet setToBuild)
		    throws SetServiceException, Exception {

    	//get the relevant dependancy checker
    	final IDependancyChecker dependancyChecker = setServices.getDependencyChecker(businessSegmentation);

    	//get the underlying sets
    	final Set<BusinessSet> parentSets = dependancyChecker.getDirectlyUnderlyingSets(setToBuild);

    	//check parent sets here
    	if (parentSets.size() > 0) {

    		final StringBuffer serializedSets = new StringBuffer();

		for (final BusinessSet depSet : parentSets) {

		    // A parent is sent only when it also needs serialization and belongs to a different
		    // subject. Parents of the same subject, or unchanged ones, are left for PJS to
		    // resolve.
		    boolean isDifferentSubject = SetRebuildServiceHelper.isDifferentSubjects(
			    businessSegmentation,
			    businessSegmentation.getUniverse(),
			    setToBuild, depSet);

		    // for each versions 0 or all versions for lower subjects to check references
		    if ((this.isSerializationRequired(depSet) && isDifferentSubject)) {

			// add this parent set to the string of sets to serialize
			// post pjs
			serializedSets
				.append(setServices.serializeSet(depSet,
					SetRebuildServiceHelper
						.isOverrideCurrentDate(depSet)));
			// Every serialized set is followed by the splitter, including the last one. For
			// example, qualifying sets A and B give
			// "A:::BUSINESS_SET_SPLITTER:::B:::BUSINESS_SET_SPLITTER:::".
			serializedSets
				.append(PJSM13NService.SET_SERIALIZED_SPLITTER);

		    }
		}

		return serializedSets.toString();
    	}

    	// Null is returned only when there are no underlying sets at all. If there are parents but
    	// none qualify, the result is an empty string, and buildSetPJS still passes that on
    	// because it checks only for null.
    	return null;
    }

    /**
     * An action we must do following a successful build rebuild is to assume
     * that the tables created for the set records are infact actually created.
     * 
     * @param businessSegmentation
     *            the segmentation to interrogate
     * @param setToBuild
     *            the set being rebuilt
     */
    private void updateBusinessSegmentationTables(
	    final BusinessSegmentation businessSegmentation,
	    final BusinessSet setToBuild) {

	// flag the version management tables of the segmentation as created
	businessSegmentation.getSetUpdateTable().setIsTableCreated(true);
	// The update table and the history update table are both flagged, because a completed build is
	// taken to mean PJS created them.
	businessSegmentation.getSetHistoryUpdateTable().setIsTableCreated(true);

	// also flag the membership table of the set's subject as created
	final Subject subject = setToBuild.getSubject(businessSegmentation);
	// The membership table flagged is the one of the built set's own subject within this
	// segmentation.
	subject.getMembershipTable().setIsTableCreated(true);

    }

    /**
     * Apply a simple polling mechanism to wait for the PJS to complete a
     * request
     * 
     * @param response
     *            the initial task response as a result of requesting a rebuild
     *            action
     * @return a reference to the changed response when the PJS request
     *         completes
     * @throws SetRebuildServiceException
     *             thrown on encountering a problem
     */
    private TaskResponse pollForStatus(TaskResponse response,
	    String setName,
	    final IMaterializationManager.M13NEvent event,
	    final String connectionName) {

	// Listeners are notified only when the event has at least one listener. The event itself must
	// still be non-null whenever the task is not yet finished, because each status check reads
	// event.segmentation.
	final boolean notify = event!=null && event.listeners!=null && event.listeners.size()>0;


	try {

	    // loop until change detected
	    while (response.getStatus() != TaskStatus.ERROR
		    && response.getStatus() != TaskStatus.COMPLETE
		    && response.getStatus() != TaskStatus.UNKNOWN) {

		// sleep for 1 seconds
		Thread.sleep(1000);

		// check the status of the task, replacing the response with
		// the latest one
		response = this.pjsM13NService.checkTaskStatus(
			this.enterpriseSession,
			response.getIdentifier(),
			event.segmentation.getCmsLocation().getIdentifier());

			// notify was fixed before the loop, so a listener added to the event during polling is
			// not called.
			if(notify) {
				// A new TaskInfo replaces the previous one on each report, so a listener that
				// keeps a reference holds that poll's values.
				event.taskInfo = new IMaterializationManager.TaskInfo();
				event.taskInfo.progress = adapt(response.getStatus());
				event.taskInfo.completedBuilds = response.getNumOfBuilds();
				for(IMaterializationManager.IM13NListener l: event.listeners) {
					l.M13NProgressing(event);
				}
			}

	    //log current status on the UI
	    SQLStatementContainer.getInstance().addNonSQLStatement(
		    new Date(System.currentTimeMillis()),
		    setName,
		    "Set Status: " + response.getStatus().toString(),
		    true,
		    SQLStatement.MessageType.INFO,
		    "");

	    //log current status on the UI
	    if (response.getNumOfBuilds() > 0) {
		// The build count is logged only once at least one build has completed.
		SQLStatementContainer.getInstance().addNonSQLStatement(
			new Date(System.currentTimeMillis()),
			setName,
			"Set Status: "
				+ "Number of Builds Complete: "
				+ response.getNumOfBuilds(),
			true,
			SQLStatement.MessageType.INFO,
			"");
	    }

	    //log current status on the UI
	    if (response.getResult() != null && !response.getResult().isEmpty()) {
		// A partial result is logged only when it is non-null and non-empty.
		SQLStatementContainer.getInstance().addNonSQLStatement(
			new Date(System.currentTimeMillis()),
			setName,
			"Currrent Result: " + response.getResult(),
			true,
			SQLStatement.MessageType.INFO,
			"");
	    }

	    }

	    // If being notified to the observer then now is the time to do it
	    if(notify) {
	    	event.taskInfo = new IMaterializationManager.TaskInfo();
	    	event.taskInfo.progress = adapt(response.getStatus());
	    	event.taskInfo.completedBuilds = response.getNumOfBuilds();
	    	for(IMaterializationManager.IM13NListener l: event.listeners) {
	    		l.M13NProgressing(event);
	    	}
	    }

	    // UNKNOWN means PJS did not find the task in its queue. It is treated as a failure and
	    // ends polling with an exception.
	    if (response.getStatus() == TaskStatus.UNKNOWN) {

	    	//log unknown status on the user interface
	    	SQLStatementContainer.getInstance().addNonSQLStatement(
	    			new Date(System.currentTimeMillis()),
	    			setName,
	    			"PJS Unknown task: " + response.getIdentifier(),
	    			true,
	    			SQLStatement.MessageType.ERROR,
	    			"");

	    	throw new SetRebuildServiceException(setName
	    			+ ": PJS Unknown task: PJS failed to find this task in its queue");

	    }

	    // The executed SQL is logged before the error so the history shows what ran.
	    // getErrorDetails is read three times and has to be present whenever the status is ERROR.
	    if (response.getStatus() == TaskStatus.ERROR) {

	    	// output sql statements that generated the error
	    	this.outputSQLStatements(response, connectionName);

	    	//log the failure on the user interface
	    	SQLStatementContainer.getInstance().addNonSQLStatement(
	    			new Date(System.currentTimeMillis()),
	    			setName,
	    			"PJS Request Failed: ",
	    			true,
	    			SQLStatement.MessageType.ERROR,
	    			"");

	    	//log the error message on the user interface
	    	SQLStatementContainer.getInstance().addNonSQLStatement(
	    			new Date(System.currentTimeMillis()),
	    			setName + " Error message: ",
	    			response.getErrorDetails().getErrorMsg(),
	    			true,
	    			SQLStatement.MessageType.ERROR,
	    			"");

	    	//log the stack trace on the user interface
	    	SQLStatementContainer.getInstance().addNonSQLStatement(
	    			new Date(System.currentTimeMillis()),
	    			setName + " Stack Trace: ",
	    			response.getErrorDetails().getStackTrace(),
	    			true,
	    			SQLStatement.MessageType.ERROR,
	    			"");

	    	throw new SetRebuildServiceException(setName
	    			+ ": PJS Request Failed: "
	    			+ response.getErrorDetails().getErrorMsg());
	    }

	    if (response.getStatus() == TaskStatus.COMPLETE) {

	    	// output sql statements that were requested during the set build
	    	this.outputSQLStatements(response, connectionName);

	    	//log completion on the user interface
	    	SQLStatementContainer.getInstance().addNonSQLStatement(
	    			new Date(System.currentTimeMillis()),
	    			setName,
	    			"PJS Request Complete",
	    			true,
	    			SQLStatement.MessageType.INFO,
	    			"");

	    	//log the result on the user interface
	    	SQLStatementContainer.getInstance().addNonSQLStatement(
	    			new Date(System.currentTimeMillis()),
	    			setName,
	    			response.getResult(),
	    			true,
	    			SQLStatement.MessageType.INFO,
	    			"");

	    }

	} catch (Exception e) {
	    // This also catches the SetRebuildServiceException thrown above for UNKNOWN and ERROR and
	    // wraps it again, so callers see that message as the cause. Callers then wrap it once
	    // more.
	    throw new SetRebuildServiceException(e);
	}

	// complete - return to primary method
	return response;
    }

    /**
     * Output sql statements that were run during set execution
     * 
     * @param response
     */
    private void outputSQLStatements(final TaskResponse response, final String connectionName) {

	//
	// append the SQL statements run by the PJS to the SQL log
	// surfaceable in the GUI.
	//

	// only do this if we actually have some statements to show
	if ((response.getSQLStatements() != null)
		&& (response.getSQLStatements().size() > 0)) {

	    //
	    // output a listing of executed sql
	    //
	    for (final String lineOfExecutedSQL : response.getSQLStatements()) {

		// Each executed statement is logged against the connection name rather than the set name,
		// with a fixed 0L passed as the last argument.
		SQLStatementContainer.getInstance().addStatement(
			new Date(System.currentTimeMillis()),
			connectionName,
			lineOfExecutedSQL,
			true,
			0L);

	    }

	}

    }

    /**
     * All setup happens in the constructor, so this has nothing to do.
     */
    @Override
    public void init(ManagedSession session) throws ServiceException {
    //not needed for this service
    }

    public void close() {
    //not needed for this service
    }

	/**
	 * The mapping is by constant name, so every TaskStatus name reached here must exist in
	 * TaskProgress. Otherwise valueOf throws IllegalArgumentException, which the catch in
	 * pollForStatus turns into a SetRebuildServiceException.
	 */
	private IMaterializationManager.TaskInfo.TaskProgress adapt(final TaskStatus taskStatus) {
		return IMaterializationManager.TaskInfo.TaskProgress.valueOf(taskStatus.name());
	}

	@Override
	public String purgeGroup(BusinessSegmentation businessSegmentation,
			ProcessingGroup group, IConnectionSolver solver, IMaterializationManager.M13NEvent event)
			throws SetRebuildServiceException {
		TaskResponse response = null;

		SolvedRelationalConnection sc;
        try {

            // log this activity to the history screen
            SQLStatementContainer.getInstance().addNonSQLStatement(
                    new Date(System.currentTimeMillis()),
                    group.getBusinessName(),
                    "Purging Group",
                    true,
                    SQLStatement.MessageType.INFO,
                    "");

            // request the group to be purged
            response = this.pjsM13NService.purgeGroup(
                    this.enterpriseSession, businessSegmentation
                    .getCmsLocation().getIdentifier(), group.getIdentifier());

            // wait for response
            sc = SetRebuildServiceHelper.getSolvedConnection(businessSegmentation.getUniverse(), solver);
            // The polled response is kept, so the result returned reflects the finished purge.
            response = this.pollForStatus(response,
                    group.getBusinessName(),
                    event,
                    sc.getBusinessName());

        } catch (Exception e) {
            throw new SetRebuildServiceException(e);
        }

        return response.getResult();

	}
}
