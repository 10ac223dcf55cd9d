/*
 * Picks the query builder for a business step by its StepType: visual data, visual set and query
 * panel each map to their own class, and all are built from the same seven arguments. The factory
 * keeps no state, so one shared INSTANCE serves every caller.
 */
package com.torvevia.sets.rebuildservice.steps;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.StepType;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.sets.rebuildservice.steps.querypanel.QueryPanelStepQuery;
import com.torvevia.sets.rebuildservice.steps.visualdata.VisualDataStepQuery;
import com.torvevia.sets.rebuildservice.steps.visualsets.VisualSetStepQuery;
import com.torvevia.sets.services.sql.ISyntax;
import com.sap.sl.queryspec.BOQuery;

/**
 * 
 * Factory for creating stepQueries.
 * 
 *
 */

public class StepQueryFactory implements IStepQueryFactory {

	public static final IStepQueryFactory INSTANCE = new StepQueryFactory();
	
	public IStepQueryBase createStepQuery(Universe universe,BusinessSegmentation businessSegmentation ,
			BusinessObject subject, BusinessStep step, BusinessSet set,
			BOQuery boQuery, ISyntax syntax) {
		// getStepType is called directly, so step must not be null. Any other step type yields
		// null, which callers must check. The constructors take businessSegmentation before
		// universe, the reverse of this method's parameter order.
		if (step.getStepType() == StepType.VISUAL_DATA)
			return new VisualDataStepQuery(businessSegmentation, universe, subject, step, set, boQuery, syntax);
		else if (step.getStepType() == StepType.VISUAL_SET)
			return new VisualSetStepQuery(businessSegmentation, universe, subject, step, set, boQuery, syntax);
		else if (step.getStepType() == StepType.QUERY_PANEL)
			return new QueryPanelStepQuery(businessSegmentation, universe, subject, step, set, boQuery, syntax);
		else
			return null;
	}


}
