package com.torvevia.sets.materialization.task;

import com.torvevia.dsl.framework.service.ServiceException;
import com.torvevia.dsl.framework.session.SessionException;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.sets.materialization.managers.BuildManager;
import com.torvevia.sets.materialization.request.BasicSetRequest;
import com.torvevia.sets.materialization.request.BuildGroup;
import com.torvevia.sets.materialization.request.BuildSet;
import com.torvevia.sets.materialization.request.DeleteContainer;
import com.torvevia.sets.materialization.request.EmptySet;
import com.torvevia.sets.materialization.request.PurgeGroup;
import com.torvevia.sets.materialization.request.ServiceRequest;
import com.torvevia.sets.materialization.request.SetsContainerRequest;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.crystaldecisions.sdk.exception.SDKException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A build task for Set Materialization. Status, result and the wait links change on the task's
 * own thread and through public setters.
 * 
 */
public class SetTask extends BasicThread
{
    private static final ILogger LOG = LoggerManager.getLogger(SetTask.class);

    private String identifier;

    private TaskStatus status;

    private ServiceRequest request;

    private int numberOfBuilds;

    private String taskResult;

    private Throwable exception;
    
    private TaskParameters taskParameters;

    private long timeCompleted;

    private Set<SetTask> setOfWaitingTasks;

    private Set<SetTask> setWaitingOnOtherTasks;

    private BuildManager buildManager;

    public SetTask(final BuildManager buildManager, final ServiceRequest request)
    {
        this.request = request;
        // The random UUID serves as the thread name and as the key passed to the build manager.
        this.identifier = EcoreUtil.generateUUID();
        this.exception = null;
        // These two sets form a wait graph: the tasks waiting on this task, and the tasks this
        // task waits on. Both are concurrent, as the task's own thread and the build manager's
        // change and iterate them at the same time.
        this.setOfWaitingTasks = ConcurrentHashMap.newKeySet();
        this.setWaitingOnOtherTasks = ConcurrentHashMap.newKeySet();
        this.taskParameters = new TaskParameters();
        // The result starts empty rather than null.
        this.taskResult = "";
        this.buildManager = buildManager;
        this.numberOfBuilds = 0;
        // Runs after every field is set. The base constructor has already created the thread, and
        // it is named here.
        setTaskID(identifier);
    }

    /**
     * Returns parameters used for this task.
     * 
     * @return {@link TaskParameters}
     */
    public TaskParameters getTaskParameters()
    {
        return taskParameters;
    }

    /**
     * Sets parameters used for this task.
     * 
     * @param taskParameters
     * 
     * @see TaskParameters
     */
    public void setTaskParameters(final TaskParameters taskParameters)
    {
        this.taskParameters = taskParameters;
    }

    /**
     * The task's identifer.
     * 
     * @return UUID task identifier string.
     */
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Returns a list of SQL Statements that were executed.
     * 
     * @return list of SQL statements that were executed, or null if they were not retrieved.
     * 
     */
    public List<String> getSQLStatements()
    {
        // Returns null unless SQL retrieval was requested and statements were recorded. An empty
        // recorded list is returned as it is.
        if(taskParameters.isRetrieveSQLStatements() && taskParameters.getExecutedStatements() != null)
        {
            return taskParameters.getExecutedStatements();
        }
        else
        {
            return null;
        }
    }

    /**
     * Return the Task Status
     * 
     * @return TaskStatus enum
     */
    public TaskStatus getStatus()
    {
        return status;
    }

    /**
     * Sets the Task Status
     * 
     * @param status
     *            enum status
     */
    public void setStatus(final TaskStatus status)
    {
        // Logs before assigning, so the log line always shows the new value.
        LOG.info("SetPJS: Task status changed: " + getIdentifier() + "::" + status);
        this.status = status;
    }

    /**
     * Returns the serialized session of the request responsible for this task.
     * 
     * @return serialized session string
     */
    public String getSerializedSession()
    {
        return request.getSerializedSession();
    }

    /**
     * Returns the number of builds for this task.
     * 
     * @return number of builds
     */
    public int getNumOfBuilds()
    {
        return numberOfBuilds;
    }

    /**
     * Sets the number of builds.
     * 
     * @param numberOfBuilds
     */
    public void setNumOfBuilds(final int numberOfBuilds)
    {
        this.numberOfBuilds = numberOfBuilds;
    }

    /**
     * Returns the resulting XML.
     * 
     * @return task result returned in XML string
     */
    public String getResult()
    {
        return taskResult;
    }

    /**
     * Sets the resulting XML.
     * 
     * @param taskResult
     *            resulting XML
     */
    public void setTaskResult(final String taskResult)
    {
        this.taskResult = taskResult;
    }

    /**
     * Gets the request object responsible for the creation of this task.
     * 
     * @return {@link ServiceRequest} responsible for the creation of this object
     */
    public ServiceRequest getRequest()
    {
        return request;
    }

    /**
     * Determines if the task is for the same set Object
     * 
     * @return true or false
     */
    public boolean isTaskForSameSetObject(final String identifier)
    {
        // Only set requests can match. A null argument gives false, but a null object id on the
        // request throws NullPointerException.
        if (request instanceof BasicSetRequest)
        {
            final BasicSetRequest setRequest = (BasicSetRequest) request;
            if (setRequest.getObjectIdentifier().equals(identifier))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the identifer of the Set being operated on 
     * 
     * @return The identifer of the Set being operated on 
     */
    public String getTaskObjectIdentifier()
    {
        if (request instanceof BasicSetRequest)
        {
            final BasicSetRequest setRequest = (BasicSetRequest) request;
            return setRequest.getObjectIdentifier();
        }
        // Non-set requests give an empty string, never null.
        return "";
    }

    /**
     * Registers this task as waiting on the given active task.
     * 
     * @param activeTask
     */
    public void addTaskWaiting(final SetTask activeTask)
    {
        // Links both directions. The active task records this task as a waiter, so its finished()
        // can unlink it, and this task records the active task.
        activeTask.setOfWaitingTasks.add(this);
        addWaitingOnTask(activeTask);
    }

    /**
     * Add a task to the list of tasks this task is waiting on
     * 
     * @param activeTask
     *            a task that this task waits for to complete
     */
    public void addWaitingOnTask(final SetTask activeTask)
    {
        setWaitingOnOtherTasks.add(activeTask);
    }

    /**
     * Remove a task from the list of tasks this task is waiting on
     * 
     * @param task
     */
    public void removeWaitingOnTask(final SetTask task)
    {
        setWaitingOnOtherTasks.remove(task);
    }

    /**
     * Check to see if the task is waiting on another task to complete
     * 
     * @return true or false
     */
    public boolean isWaitingForAnotherTaskToComplete()
    {
        // Drops dependencies that the build manager no longer reports as RUNNING. Example: waiting
        // on A (RUNNING) and B (COMPLETE) leaves only A, so the result is true.
        List<SetTask> nonActiveTasks = new ArrayList<SetTask>();
        for (SetTask waitingOnTask : setWaitingOnOtherTasks)
        {
            TaskStatus status = buildManager.getTaskProgress(waitingOnTask.getIdentifier());
            // Any other status, including QUEUED, WAITING or null, counts as no longer blocking.
            if (status != TaskStatus.RUNNING)
            {
                nonActiveTasks.add(waitingOnTask);
            }
        }

        // Removal happens after the scan because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        for (SetTask nonActiveTask : nonActiveTasks)
        {
            setWaitingOnOtherTasks.remove(nonActiveTask);
        }

        return !setWaitingOnOtherTasks.isEmpty();
    }

    /**
     * Clears the list of tasks this task is waiting on.
     */
    public void clearWaitingOnOtherTasks()
    {
        this.setWaitingOnOtherTasks.clear();
    }

    /**
     * Was there an exception?
     * 
     * @return true or false
     */
    public boolean isTaskExceptionOccured()
    {
        return exception != null;
    }

    /**
     * Returns the Exception that occured during the Build process
     * 
     * @return Throwable
     */
    public Throwable getException()
    {
        return exception;
    }

    /**
     * Sets the Exception that occured, if any
     * 
     * @param exception
     *            - {@link Throwable}
     */
    public void setException(final Throwable exception)
    {
        this.exception = exception;
    }

    /**
     * Stays zero until setTimeCompleted is called; nothing in this class sets it.
     */
    public long getTimeCompleted()
    {
        return timeCompleted;
    }

    public void setTimeCompleted(final long timeCompleted)
    {
        this.timeCompleted = timeCompleted;
    }

    /**
     * Performs the action for the request of this task.
     */
    public void run()
    {

        try
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("SetPJS: Run task:" + request.getRequestType());
            }

            switch (request.getRequestType())
            {
            case BUILD_SET:
                final BuildSet buildSet = (BuildSet) request;
                // Copied before building, so getSQLStatements reflects this request's choice.
                taskParameters.setRetrieveSQLStatements(buildSet.isRetrieveSQLStatements());
                // More than one build takes the auto-fill path, which receives this task. A count
                // of 0 or 1 builds once with the shared parameters.
                if (buildSet.getNumberOfBuilds() > 1)
                {
                    taskResult = buildManager.buildAutoFillSet(buildSet, this);
                }
                else
                {
                    taskResult = buildManager.buildSet(buildSet, taskParameters);
                }
                break;
            // Handled the same way as BUILD_SET.
            case BUILD_SERIALIZED_SET:
                final BuildSet buildSerializedSet = (BuildSet) request;
                taskParameters.setRetrieveSQLStatements(buildSerializedSet.isRetrieveSQLStatements());
                if (buildSerializedSet.getNumberOfBuilds() > 1)
                {
                    taskResult = buildManager.buildAutoFillSet(buildSerializedSet, this);
                }
                else
                {
                    taskResult = buildManager.buildSet(buildSerializedSet, taskParameters);
                }
                break;
            case EMPTY_SET:
                taskResult = buildManager.emptySet((EmptySet) request);
                break;
            case PURGE_GROUP:
                taskResult = buildManager.purgeGroup((PurgeGroup) request);
                break;
            case DELETE_CONTAINER:
                taskResult = buildManager.deleteContainer((DeleteContainer) request);
                break;
            case BUILD_GROUP:
                taskResult = buildManager.buildGroup((BuildGroup) request, this);
                break;
            case CONTAINERS_SETS:
                taskResult = buildManager.getSetsFromContainer((SetsContainerRequest) request);
                break;
            default:
                // An unknown request type goes to handleException like any other failure, so the
                // task ends in ERROR.
                throw new Exception("Unknown request sent to the the Set Materialization Service");
            }

            // Reached only when the switch finished without throwing.
            finished();

        }
        catch (final SDKException e)
        {
            handleException(e);
        }
        catch (final SetRebuildServiceException e)
        {
            handleException(e);
        }
        catch (final SessionException e)
        {
            handleException(e);
        }
        catch (final ServiceException e)
        {
            handleException(e);
        }
        catch (Exception e)
        {
            handleException(e);
        }

    }

    /**
     * Marks the task COMPLETE, unlinks it from each waiter, then hands it to the history area.
     */
    private void finished()
    {
        LOG.info("SetPJS: Task complete" + getIdentifier());
        // Assigned directly, not through setStatus, so no status-change line is logged.
        status = TaskStatus.COMPLETE;
        for (SetTask waitingTask : setOfWaitingTasks)
        {
            // Each waiter drops this task from its waiting-on set; setOfWaitingTasks itself is
            // left intact.
            waitingTask.removeWaitingOnTask(this);
        }
        buildManager.moveToHistoryArea(getIdentifier());
    }

    private void handleException(Throwable exception)
    {
        // Keeps the most recent failure. Unlike finished(), waiters are not unlinked here; they
        // drop this task only when isWaitingForAnotherTaskToComplete next finds it is not RUNNING.
        this.exception = exception;
        status = TaskStatus.ERROR;
        buildManager.moveToHistoryArea(getIdentifier());
        LOG.error("SetPJS: Task Exception: " + getIdentifier(), exception);
    }
}
