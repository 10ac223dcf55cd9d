/*
 * Base for tasks that each own a thread running themselves: the constructor creates the thread,
 * setTaskID names it, and start launches run on it.
 */
package com.torvevia.sets.materialization.task;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

public abstract class BasicThread implements Runnable
{
    private static final ILogger LOG = LoggerManager.getLogger(BasicThread.class);

    Thread thread;
    String taskID;

    public BasicThread()
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("SetPJS: Creating new thread for task");
        }
        // The thread is bound to this object, so starting it runs the subclass's run method.
        thread = new Thread(this);
    }

    public void setTaskID(final String taskID)
    {
        thread.setName(taskID);
        if (LOG.isDebugEnabled())
        {
            LOG.debug("SetPJS: Task id" + thread.getId() + "::" + thread.getName());
        }
    }

    public void start()
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("SetPJS: Starting Task Thread");
        }
        thread.start();
    }

}
