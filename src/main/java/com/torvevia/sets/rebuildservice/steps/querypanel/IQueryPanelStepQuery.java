package com.torvevia.sets.rebuildservice.steps.querypanel;

import com.torvevia.sets.rebuildservice.steps.IQTStepQueryBase;

/**
 * 
 * Interface for Query Panel Step.
 *
 */
public interface IQueryPanelStepQuery extends IQTStepQueryBase {
	
	
}
