/*
 * Declares no members of its own, so it carries only what IQTStepQueryBase declares;
 * VisualDataStepQuery implements it.
 */
package com.torvevia.sets.rebuildservice.steps.visualdata;

import com.torvevia.sets.rebuildservice.steps.IQTStepQueryBase;

public interface IVisualDataStepQuery extends IQTStepQueryBase
{

}
