package com.torvevia.sets.materialization.task;

/**
 * Various states that a task can have.
 *
 */
public enum TaskStatus
{
  /**
   * This class assigns only COMPLETE and ERROR itself; every other state comes through setStatus.
   */
  NEW,
  QUEUED,
  WAITING,
  RUNNING,
  COMPLETE,
  ERROR,
  UNKNOWN
}
