/*
 * Carries the inputs of one rebuild task (segmentation, universe, business set and connection
 * solver) together with a boolean flag and a growing list of statement strings. The four inputs
 * are set through the full constructor or through setters. Statements are appended with
 * addStatment and read back with getExecutedStatements.
 */
package com.torvevia.sets.rebuildservice;

import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.universe.Universe;

import java.util.ArrayList;
import java.util.List;

public class TaskParameters {

	private BusinessSegmentation segmentation;
	private Universe universe;
	private BusinessSet set;
	private IConnectionSolver solver;
	/**
	 * Both constructors create this list, and there is no setter for it, so addStatment never
	 * meets a null list.
	 */
	private List<String> executedStatements;

	private boolean isRetrieveSQLStatements;

	/**
	 * The four references stay null until their setters are called, and the flag is false by Java
	 * default.
	 */
	public TaskParameters() {
		executedStatements = new ArrayList<String>();
	}

	public TaskParameters(BusinessSegmentation segmentation, Universe universe, BusinessSet set, IConnectionSolver solver) {
		this.segmentation = segmentation;
		this.universe = universe;
		this.set = set;
		this.solver = solver;
		isRetrieveSQLStatements = false;
		executedStatements = new ArrayList<String>();
	}

	public BusinessSegmentation getSegmentation() {
		return segmentation;
	}

	public void setSegmentation(BusinessSegmentation segmentation) {
		this.segmentation = segmentation;
	}

	public Universe getUniverse() {
		return universe;
	}

	public void setUniverse(Universe universe) {
		this.universe = universe;
	}

	public BusinessSet getSet() {
		return set;
	}

	public void setSet(BusinessSet set) {
		this.set = set;
	}

	public IConnectionSolver getSolver() {
		return solver;
	}

	public void setSolver(IConnectionSolver solver) {
		this.solver = solver;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes to it show up here.
	 */
	public List<String> getExecutedStatements() {
		return executedStatements;
	}

	/**
	 * Keeps call order, and duplicates and nulls are kept too, since ArrayList allows them.
	 */
	public void addStatment(String statement) {
		this.executedStatements.add(statement);
	}

	public boolean isRetrieveSQLStatements() {
		return isRetrieveSQLStatements;
	}

	public void setRetrieveSQLStatements(boolean isRetrieveSQLStatements) {
		this.isRetrieveSQLStatements = isRetrieveSQLStatements;
	}
}
