package com.torvevia.sets.rebuildservice.steps;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.sets.services.sql.ISyntax;
import com.sap.sl.queryspec.BOQuery;

/**
 * 
 * Factory to create different StepQuerys
 *
 */
public interface IStepQueryFactory {
	/**
	 * 
	 * @param boQuery parent BOQuery
	 * 
	 * @return the corresponding IStepQueryBase object.
	 */
	IStepQueryBase createStepQuery(Universe universe, BusinessSegmentation businessSegmentation, BusinessObject subject, BusinessStep step, BusinessSet set, BOQuery boQuery, ISyntax syntax);

}
