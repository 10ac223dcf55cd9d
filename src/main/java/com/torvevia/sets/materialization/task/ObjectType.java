/*
 * The two kinds of object a task can work on: a set or a group.
 */
package com.torvevia.sets.materialization.task;

public enum ObjectType
{
    SET, GROUP
}
