/*
 * Abstract base for a query builder for one business-set step. The constructor stores the
 * segmentation, universe, subject, step, set, parent BOQuery and syntax, and subclasses read them
 * through the getters. getQuery calls addSelectItems, addDataSource and addContraints in that
 * order on the stored BOQuery and returns that same object. modifyQuery forwards to the subclass's
 * modifyStepQuery. Only step, subject and boQuery can be replaced after construction.
 */
package com.torvevia.sets.rebuildservice.steps;

import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.services.sql.ISyntax;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ConditionTreeNode;

public abstract class StepQueryBase implements IStepQueryBase {

	/**
	 * This is the parent query passed to the constructor, and getQuery returns this object after
	 * the hooks run. Calling setBoQuery before getQuery changes which query the hooks build into.
	 */
	private BOQuery boQuery = null;
	private Universe universe = null;
	private BusinessStep step = null;
	private BusinessObject subject = null;
	private BusinessSet set = null;
	private ISyntax syntax = null;
	private BusinessSegmentation businessSegmentation = null;

	public StepQueryBase(BusinessSegmentation businessSegmentation,Universe universe, BusinessObject subject,
			BusinessStep step, BusinessSet set, BOQuery boQuery, ISyntax syntax) {
		this.universe = universe;
		this.businessSegmentation = businessSegmentation;
		this.step = step;
		this.boQuery = boQuery;
		this.subject = subject;
		this.set = set;
		this.syntax = syntax;
	}

	/**
	 * No new query is created here: the subclass hooks change the stored BOQuery in place. Calling
	 * this twice runs every hook again against the same object.
	 */
	public BOQuery getQuery(ConditionTreeNode condNode, boolean isSubtract) {
		// Add select items
		addSelectItems();

		// Add data source
		addDataSource();

		// Add constraints
		addContraints(condNode, isSubtract);

		return this.boQuery;
	}
	
	public StringBuilder modifyQuery(StringBuilder allQuery, String stepTableName, AliasGenerator aliasGen, IConnectionSolver solver) {
		return modifyStepQuery(allQuery, stepTableName, aliasGen, solver);
	}

	// Methods to add select items, data source and constraints
	abstract protected void addSelectItems();

	abstract protected void addDataSource();

	abstract public void validateStep();

	abstract protected void addContraints(ConditionTreeNode condNode,
			boolean isSubtract);
	
	abstract protected StringBuilder modifyStepQuery(StringBuilder allQuery, String stepTableName, AliasGenerator aliasGen, IConnectionSolver solver);

	/**
	 * @return the step
	 */
	public BusinessStep getStep() {
		return step;
	}

	/**
	 * @param step
	 *            the step to set
	 */
	protected void setStep(BusinessStep step) {
		this.step = step;
	}

	/**
	 * @return the boQuery
	 */
	protected BOQuery getBoQuery() {
		return boQuery;
	}

	public void setBoQuery(BOQuery boQuery) {
		this.boQuery = boQuery;
	}

	/**
	 * @return the set
	 */
	public BusinessSet getSet() {
		return set;
	}

	public Universe getUniverse() {
		return universe;
	}

	public BusinessObject getSubject() {
		return subject;
	}

	public void setSubject(BusinessObject subject) {
		this.subject = subject;
	}

	public ISyntax getSyntax() {
		return syntax;
	}

	public BusinessSegmentation getBusinessSegmentation() {
		return this.businessSegmentation;
	}
}
