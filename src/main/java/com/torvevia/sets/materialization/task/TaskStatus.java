package com.torvevia.sets.materialization.task;

/**
 * Various states that a task can have. SetTask assigns only COMPLETE and ERROR itself; every
 * other state comes through its setStatus.
 *
 */
public enum TaskStatus
{
  NEW,
  QUEUED,
  WAITING,
  RUNNING,
  COMPLETE,
  ERROR,
  UNKNOWN
}
