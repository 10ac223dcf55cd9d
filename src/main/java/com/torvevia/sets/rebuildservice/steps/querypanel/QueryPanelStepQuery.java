/*
 * Turns a query-panel step, whose first detail holds a query spec serialized as XML, into a
 * condition on the parent BOQuery. The step's own conditions are copied into a subquery that
 * returns the subject's primary key, and the parent keeps or drops subjects whose key is in that
 * list. The readers for answers, contexts and sampling parse the XML again on each call and use
 * only its first query. Whether the step reaches tables other than the subject key's table is
 * worked out once, in the constructor.
 */
package com.torvevia.sets.rebuildservice.steps.querypanel;

import com.torvevia.mds.datafoundation.Table;
import com.torvevia.mds.parameter.Answer;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.QueryPanelStep;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.rebuildservice.steps.StepQueryBase;
import com.torvevia.sets.services.sql.ISyntax;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.CorrelationType;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryspecFactory;
import com.sap.sl.queryspec.SamplingMode;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.serialization.QuerySpecSerializer;
import com.sap.sl.queryspec.util.factories.BoSubQueryFactory;
import com.sap.sl.queryspec.util.factories.OperandFactory;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import com.sap.sl.queryspec.util.factories.ResultObjectFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Step Query for QueryPanelStep.
 *
 */
public class QueryPanelStepQuery extends StepQueryBase implements IQueryPanelStepQuery{

	/**
	 * The value is cached because the check looks up tables for every condition object. It runs
	 * after super, so the set, universe and segmentation getters are already filled.
	 */
	private boolean isSecondarySourceStep;
	
	public QueryPanelStepQuery(BusinessSegmentation businessSegmentation, Universe universe,
			BusinessObject subject, BusinessStep step, BusinessSet set,
			BOQuery boQuery, ISyntax syntax) {
		super(businessSegmentation, universe, subject, step, set, boQuery, syntax);
		
		isSecondarySourceStep = checkIfSecondarySourceStep();
	}

	@Override
	protected void addContraints(ConditionTreeNode condNode, boolean isSubtract) {
		
		BOQuery newQuery = getLocalBOQuery();
		
		ConditionTreeNode rootQPQuery = QueryspecFactory.eINSTANCE
				.createConditionDataNode();

		// condNode is cast to ConditionOperatorNode, so callers must pass an operator node. The
		// returned condition is then wrapped in a new data node and attached under condNode.
		ComparisonCondition subQueryCondition = QuerySpecFactoryHelper
				.addComparisonConditionNode(getBoQuery(), (ConditionOperatorNode) condNode);

		rootQPQuery.setCondition(subQueryCondition);
		condNode.getChildren().add(rootQPQuery);
		
		BusinessObject primaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject(getBusinessSegmentation(), getUniverse(), getSet());
		
		String subjectKeyId = primaryKey.getIdentifier();
		subQueryCondition.setItemIdentifier(subjectKeyId);

		// Subtract steps exclude the subjects the step matches; other steps keep only those
		// subjects.
		subQueryCondition.setComparisonOperator(isSubtract ? ComparisonOperator.NOT_IN_LIST : ComparisonOperator.IN_LIST);
		
		SubQueryOperand subQueryOperand = OperandFactory.createSubQueryOperand();
		subQueryCondition.getOperands().add(subQueryOperand);

		// The subquery selects and groups by the subject key alone and is uncorrelated, so it
		// yields one flat key list that does not depend on the outer row.
		BOSubQuery subQuery = BoSubQueryFactory.createSubQuery(subQueryOperand);
		subQuery.getResultObjects().add(ResultObjectFactory.createResultObject(subjectKeyId));
		subQuery.getAggregationLevels().add(subjectKeyId);
		subQuery.setCorrelationType(CorrelationType.NONE);
		
		// The step's parsed query supplies the filtering: its condition tree becomes the
		// subquery's conditions.
		QuerySpecFactoryHelper.copyConditionTree(newQuery, subQuery);
		
	}

	@Override
	protected void addDataSource() {
	
		
	}

	@Override
	protected void addSelectItems() {

		
	}

	@Override
	protected StringBuilder modifyStepQuery(StringBuilder allQuery,
			String stepTableName, AliasGenerator aliasGen,
			IConnectionSolver solver) {
		return null;
	}

	@Override
	public void validateStep() {		
	}
	
	/**
	 * Returns null, not an empty list, when the step has no answers.
	 */
	public List<Answer> getAnswers() {
		if(hasAnswers()){
			QueryPanelStep qpStepDetails = (QueryPanelStep)getStep().getDetails().get(0);				
			return  qpStepDetails.getAnswers();
		}
		return null;
	}
	
	public boolean hasAnswers(){
		
		// Only the first detail is read, and it is cast to QueryPanelStep, so the details list
		// must be non-empty with that type first.
		QueryPanelStep qpStepDetails = (QueryPanelStep)getStep().getDetails().get(0);					
		if(qpStepDetails.getAnswers() != null && qpStepDetails.getAnswers().size() > 0 )
			return true;
		
		return false;
	}
	
	public List<String> getContextIdentifiers() {
		
		// Contexts come from the step's own parsed query, not from the parent BOQuery held by the
		// base class. The method returns null when there are none.
		if(hasContexts()){
			BOQuery boQuery = getLocalBOQuery();
			return boQuery.getContextIdentifiers();
		}
		return null;
	}
	
	public boolean hasContexts() {
		
		BOQuery boQuery = getLocalBOQuery();
		if(boQuery.getContextIdentifiers()!= null && boQuery.getContextIdentifiers().size() > 0)
			return true;
		return false;
		
	}
	
	/**
	 * Parses the XML anew on every call, so one getSampleSize call parses it twice.
	 */
	private QuerySpec getQuerySpec(){
		
		QueryPanelStep qpStepDetails = (QueryPanelStep)getStep().getDetails().get(0);
		return QuerySpecSerializer.fromXML(qpStepDetails.getQuerySpec());
	}
	
	private BOQuery getLocalBOQuery(){
		
		QuerySpec querySpec = getQuerySpec();
		return querySpec.getQueries().get(0);
	}
	public boolean isSecondarySourceStep(){
		
		return isSecondarySourceStep;
		
	}
	/**
	 * Returns true when the subject key maps to more than one table. It also returns true when any
	 * condition object maps to more than one table, or to a single table other than the subject
	 * key's. For example, with the key in table A, condition objects in A and B give true. Objects
	 * all in A, or objects with no table found, give false.
	 */
	private boolean checkIfSecondarySourceStep(){
		
		BusinessObject primaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject(getBusinessSegmentation(), getUniverse(), getSet());
		
		List<Table> subjectTables =  SetRebuildServiceHelper.getTableForBusinessItem(this.getUniverse(), primaryKey.getIdentifier());
		
		if(subjectTables!= null && subjectTables.size() > 1)
			return true;
		
		Table subjectTable = subjectTables.get(0);
		
		BOQuery boQuery = getLocalBOQuery();
		Set<String> objectIdentifiers = new HashSet<String>();
		// Identifiers are collected into a set, so an object used in several conditions is checked
		// only once.
		SetRebuildServiceHelper.getConditionTreeObjects(objectIdentifiers, boQuery.getConditionPart().getConditionTree());
		
		for (String identifier: objectIdentifiers)
		{
			List<Table> objectTables = SetRebuildServiceHelper.getTableForBusinessItem(this.getUniverse(), identifier);
			
			if(objectTables!= null && objectTables.size() > 1)
				return true;
			
			Table objectTable = (objectTables == null)?null:objectTables.get(0);
			
			if (objectTable == null || objectTable.getIdentifier().equals(subjectTable.getIdentifier()))
				continue;
			else
			{
				return true;
			}
		}
		
		return false;
	}

	public int getSampleSize() {
		
		QuerySpec querySpec = getQuerySpec(); 		
		if(hasSample())
			return querySpec.getQueryParameters().getSampleSize();
		
		return 0;
	}

	public SamplingMode getSampleMode() {
		
		QuerySpec querySpec = getQuerySpec(); 		
		if(hasSample())
			return querySpec.getQueryParameters().getSamplingMode();
		
		return SamplingMode.NONE;
	}

	/**
	 * A sample needs both a mode other than NONE and a positive size. A mode with size 0 counts as
	 * no sample, so getSampleMode then returns NONE and getSampleSize returns 0.
	 */
	public boolean hasSample() {
		
		QuerySpec querySpec = getQuerySpec();
		if(querySpec.getQueryParameters().getSamplingMode().equals(SamplingMode.NONE))
			return false;
		if(querySpec.getQueryParameters().getSampleSize() > 0)
			return true;
		
		return false;
	}

}
