package com.torvevia.sets.rebuildservice.steps;

import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ConditionTreeNode;

/**
 * One set-rebuild step turned into a BOQuery condition, and optionally into SQL text.
 */
public interface IStepQueryBase {
	
	/**
	 * Validate the current step with respect to input
	 */
	void validateStep();

	/**
	 * Get the actual Boquery
	 * @param condNode
	 * @param isSubtract
	 * @return
	 */
	BOQuery getQuery(ConditionTreeNode condNode, boolean isSubtract);
	
	/**
	 * @return the step
	 */
	BusinessStep getStep();

	/**
	 * 
	 * Post processing the current step's query 
	 * 
	 * @param allQuery the query to be modified.
	 * @param stepTableName the table corresponding to the step. 
	 * @param aliasGen alias generator to be used for generating aliases
	 * @param solver connection solver which is used to fetch metadata
	 * 
	 * @return the processed query
	 */
	StringBuilder modifyQuery(StringBuilder allQuery, String stepTableName, AliasGenerator aliasGen, IConnectionSolver solver);

	/**
	 * Replaces the query that getQuery fills and returns.
	 */
	void setBoQuery(BOQuery currQuery);
	
}
