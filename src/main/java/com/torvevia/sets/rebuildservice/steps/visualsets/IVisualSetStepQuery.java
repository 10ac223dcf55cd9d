/*
 * Marker interface that types visual set step queries and adds nothing to IStepQueryBase.
 */
package com.torvevia.sets.rebuildservice.steps.visualsets;

import com.torvevia.sets.rebuildservice.steps.IStepQueryBase;

public interface IVisualSetStepQuery extends IStepQueryBase 
{

}
