package com.torvevia.sets.rebuildservice.steps.visualdata;

import com.torvevia.mds.datafoundation.Table;
import com.torvevia.mds.parameter.Answer;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessDateYesNo;
import com.torvevia.mds.sets.businessset.BusinessNumericYesNo;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.BusinessStringYesNo;
import com.torvevia.mds.sets.businessset.DateBeforeAfterType;
import com.torvevia.mds.sets.businessset.DateFilterType;
import com.torvevia.mds.sets.businessset.DateFixedFloatingType;
import com.torvevia.mds.sets.businessset.DateYesNoCondition;
import com.torvevia.mds.sets.businessset.NumericDateFilter;
import com.torvevia.mds.sets.businessset.StepDetails;
import com.torvevia.mds.sets.businessset.VisualDataObject;
import com.torvevia.mds.sets.businessset.VisualDataObjectValue;
import com.torvevia.mds.sets.businessset.VisualDataYesNo;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.mds.universe.business.Measure;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.rebuildservice.steps.StepQueryBase;
import com.torvevia.sets.rebuildservice.steps.VisualDataStepHelper;
import com.torvevia.sets.services.sql.ISyntax;
import com.sap.sl.parameter.FlatValue;
import com.sap.sl.parameter.ParameterHelper;
import com.sap.sl.queryspec.AggregateFunctionType;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BOSubQuery;
import com.sap.sl.queryspec.ComparisonCondition;
import com.sap.sl.queryspec.ComparisonOperator;
import com.sap.sl.queryspec.ConditionOperatorNode;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.ConditionType;
import com.sap.sl.queryspec.ConstantOperand;
import com.sap.sl.queryspec.CorrelationType;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.SamplingMode;
import com.sap.sl.queryspec.SubQueryOperand;
import com.sap.sl.queryspec.util.factories.BoSubQueryFactory;
import com.sap.sl.queryspec.util.factories.OperandFactory;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import com.sap.sl.queryspec.util.factories.ResultObjectFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * StepQuery implementation for Visual Data Step types
 */
public class VisualDataStepQuery extends StepQueryBase implements IVisualDataStepQuery
{
	/**
	 * Computed once, in the field initializer, after the superclass constructor has stored the
	 * universe, set and step. Details added to the step later are not reflected here.
	 */
	boolean isSecondarySourceStep = checkIfSecondarySourceStep();

	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors and initialization	
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * 
	 * @param step Base step which this StepQuery represents.
	 * @param set BusinessSet being generated.
	 */
	public VisualDataStepQuery(BusinessSegmentation businessSegmentation, Universe universe, BusinessObject subject, BusinessStep step, BusinessSet set, BOQuery boQuery, ISyntax syntax)
	{
		super(businessSegmentation, universe, subject, step, set, boQuery, syntax);
	}
	
	/**
	 * Adds contraints specific to the Visual Data step
	 */
	protected void addContraints(ConditionTreeNode stepQueryConditionNode, boolean isSubtract)
	{
		ComparisonCondition visualDataNode;
		ConditionTreeNode visualDataConditonTree; 

		//Add the AND operator above all the Visual Data Objects; OR when subtracting, as each object is negated
		ConditionTreeNode condVDAnd = QuerySpecFactoryHelper.insertCondition(getBoQuery().getConditionPart(), isSubtract ? LogicalOperator.OR : LogicalOperator.AND, stepQueryConditionNode, -1);
		
		for(StepDetails stepDetail : getStep().getDetails())
		{
			ComparisonCondition cond = null;
			VisualDataObject vdObject = (VisualDataObject)stepDetail;
				
			// Add an AND operator for each VD Object
			visualDataConditonTree = QuerySpecFactoryHelper.insertCondition(getBoQuery().getConditionPart(), LogicalOperator.AND,  condVDAnd, -1);
			
			// Ensure that a Yes/No condition does not have both values selected
			if(vdObject.getYesNo() != null && vdObject.getVdObjectValues().size() == 2)
				throw new SetRebuildServiceException("A Yes/No condition cannot have both values selected");

			boolean isNull = detectIfAnyNullValue(vdObject);		
			boolean addIsNull = detectIfAddIsNullRequired(vdObject, isSubtract, isNull);
			
			BOSubQuery subQuery = null;
			ConditionOperatorNode nullConstraintNode = (ConditionOperatorNode) visualDataConditonTree;
			
			// Add a subquery if the Visual Data Object is a measure
			String condObjectId = vdObject.getBusinessObjectReference().getIdentifier();
			BusinessObject object = getUniverse().getBusinessObjectFromIdentifier(condObjectId);
			// Measures cannot be filtered row by row here. Instead the outer condition becomes
			// "subject key IN (sub-query)", and the measure is filtered inside that sub-query.
			if (object instanceof Measure)
			{        
				visualDataNode = QuerySpecFactoryHelper.addComparisonConditionNode(getBoQuery(), (ConditionOperatorNode) visualDataConditonTree);

				// The Measure should be inside a sub-query
				BusinessObject primaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject(getBusinessSegmentation(), getUniverse(), getSet());
				String subjectKeyId = primaryKey.getIdentifier();
				
				visualDataNode.setItemIdentifier(subjectKeyId);
				visualDataNode.setComparisonOperator(ComparisonOperator.IN_LIST);

				SubQueryOperand subQueryOperand = OperandFactory.createSubQueryOperand();
				visualDataNode.getOperands().add(subQueryOperand);
										
				// Create the "subQuery" object here so its correlation type can be set to NONE
				subQuery = BoSubQueryFactory.createSubQuery(subQueryOperand);
				
				// The sub-query returns the Id of the Subject
				subQuery.getResultObjects().add(ResultObjectFactory.createResultObject(subjectKeyId));
				// Need to aggregate on the Id of the Subject e.g. contact_id
				subQuery.getAggregationLevels().add(subjectKeyId);
				// With no correlation, the sub-query does not depend on the outer query's rows.
				subQuery.setCorrelationType(CorrelationType.NONE);

				// Add a base AND node to the condition part of the sub-query
				ConditionTreeNode rootConditionNode = QuerySpecFactoryHelper.insertCondition(subQuery.getConditionPart(), LogicalOperator.AND, null, -1); 
				
				// Adding a measure comparison condition to the subQuerySegmentTree
				cond = QuerySpecFactoryHelper.addComparisonConditionNode(subQuery, (ConditionOperatorNode) rootConditionNode);
				// For measures the null handling goes into the sub-query's root node, not into the
				// outer query.
				nullConstraintNode = (ConditionOperatorNode) rootConditionNode;
			}
			// If the Visual Data Object is not a measure, directly add a comparison condition node without creating a sub-query
			else
			{
				cond = QuerySpecFactoryHelper.addComparisonConditionNode(getBoQuery(), (ConditionOperatorNode)visualDataConditonTree);
			}
			cond.setConditionType(ConditionType.COMPARISON);
			cond.setItemIdentifier(vdObject.getBusinessObjectReference().getIdentifier());
			cond.setAggregateFunctionType(AggregateFunctionType.NONE);
			
			if (vdObject.getYesNo() != null)
			{		 
				getVDYesNoCondion(vdObject, cond, isSubtract);
			}
			else
			{
				// Set the opeartor based on Sub/Add
				if(isSubtract)
				{
					cond.setComparisonOperator(ComparisonOperator.NOT_IN_LIST);
				}
				else
				{
					cond.setComparisonOperator(ComparisonOperator.IN_LIST);
				}
				
				// Adding a constant operand to the view condition which can hold a list of constants
				ConstantOperand op = OperandFactory.createConstantOperand();
				cond.getOperands().add(op);
	
				// Adding one flat value per selected option in the above created constant operand 
				BusinessObject businessObject = SetRebuildServiceHelper.getBusinessItemFromReference(getUniverse(), vdObject.getBusinessObjectReference());
				for(VisualDataObjectValue vdObjectValue : vdObject.getVdObjectValues())
				{
					String value = vdObjectValue.getValue();
					// Do not add the <Null> visualization option to the condition list
					// The value of isNull is calculated above
					if(value.equals("<Null>"))
					{
						isNull = true;
						continue;
					}

					// Format string associated with date types for SQL
					switch (businessObject.getDataType())
					{
						case DATE:
						case DATE_TIME:
						{
							value = getSyntax().getDateConstant(value);				
							break;
						}
					}
					
					FlatValue flatValue = ParameterHelper.createFlatValue(value);
					op.getMembers().add(flatValue);
				}
			
			}
			// Added once the operator is set, so an IS NULL is not overwritten by the list operator;
			// a non-null subQuery takes it inside.
			addNullConstraint(subQuery == null ? getBoQuery() : subQuery, nullConstraintNode, cond, vdObject, addIsNull, isNull);
		}
	}

	/**
	 * Checks if any of the options selected i the Visual Data object is "Null"
	 *
	 * @param vdObject StepDetail object containing all visual data options
	 */
	private boolean detectIfAnyNullValue(VisualDataObject vdObject)
	{
		if(vdObject.getYesNo() == null)
		{
			for(VisualDataObjectValue vdObjectValue : vdObject.getVdObjectValues())
			{
				if(vdObjectValue.getValue().equals("<Null>"))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The result is the XOR of the two flags. For example, a null option with add gives true, a
	 * null option with subtract gives false, and neither gives false. For Yes/No objects the
	 * negative state takes the place of the null option.
	 */
	private boolean detectIfAddIsNullRequired(VisualDataObject vdObject, boolean isSubtract, boolean isAnyNullValue)
	{
		boolean isNegativeYesNo = false;
		boolean addIsNull = false;
		
		// Check if selected YesNo Condition is negative (false, no) or positive(true, yes)
		if(vdObject.getYesNo() != null)
			isNegativeYesNo = getNegativePositiveConditionState(vdObject , false);

		// Generate the is null query
		if(vdObject.getYesNo() != null)
			addIsNull = isNegativeYesNo && isSubtract ? false : isNegativeYesNo || isSubtract; 
		else
			addIsNull = isAnyNullValue && isSubtract ? false : isAnyNullValue || isSubtract; 
		
		return addIsNull;
	}
	
	/**
	 * Adds the IS NULL or NOT IS NULL constraint for the Visual Data object
	 */
	private void addNullConstraint(BOQuery boquery, ConditionOperatorNode parentNode, ComparisonCondition cond, VisualDataObject vdObject, boolean addIsNull, boolean isNull)
	{
		if (addIsNull && vdObject.getVdObjectValues().size() == 1 && isNull && vdObject.getYesNo() == null)
		{
			cond.setAggregateFunctionType(AggregateFunctionType.NONE );
			cond.setComparisonOperator(ComparisonOperator.IS_NULL);
		}
		else
		{
			// Switch the parent node to "OR"
			if(addIsNull)
			{
				// Flipping to OR is confined to this object's own node, because each object gets
				// its own AND node beneath the shared one.
				parentNode.setLogicalOperator(LogicalOperator.OR); 
				ComparisonCondition condIsNull = QuerySpecFactoryHelper.addComparisonConditionNode(getBoQuery(), parentNode);
				condIsNull.setConditionType(ConditionType.COMPARISON);
				condIsNull.setItemIdentifier(vdObject.getBusinessObjectReference().getIdentifier());
				condIsNull.setAggregateFunctionType(AggregateFunctionType.NONE);
				condIsNull.setComparisonOperator(ComparisonOperator.IS_NULL);			    
	
			}
			else
			{
				if(vdObject.getYesNo() == null)
				{
					ComparisonCondition condIsNotNull = QuerySpecFactoryHelper.addComparisonConditionNode(getBoQuery(), parentNode);
					condIsNotNull.setConditionType(ConditionType.COMPARISON);
					condIsNotNull.setItemIdentifier(vdObject.getBusinessObjectReference().getIdentifier());
					condIsNotNull.setAggregateFunctionType(AggregateFunctionType.NONE);
					condIsNotNull.setComparisonOperator(ComparisonOperator.NOT_IS_NULL);		
				}
			}
		}
	}

	/**
	 * Retrieves the Visual Data YesNo Condition 
	 */
	private boolean getVDYesNoCondion(VisualDataObject vdObject, ComparisonCondition cond, boolean isNoCondition)
	{
		VisualDataYesNo vdYesNo = vdObject.getYesNo() ;
		
		isNoCondition = getNegativePositiveConditionState(vdObject , isNoCondition);
		
		// String YesNo Option 
		if(vdYesNo instanceof BusinessStringYesNo)
		{
			StringYesNoBuilder((BusinessStringYesNo)vdYesNo, cond, isNoCondition);
		}
		// Numeric YesNo Option
		else if(vdYesNo instanceof BusinessNumericYesNo)
		{
			NumericYesNoBuilder((BusinessNumericYesNo)vdYesNo, cond, isNoCondition);
		}
		// Date YesNo Option
		else if(vdYesNo instanceof BusinessDateYesNo)
		{
			DateYesNoBuilder((BusinessDateYesNo)vdYesNo, cond, isNoCondition);
		}
		return isNoCondition;
	}
	
	/**
	 * Checks if the selected Yes No condition  is negative or positive i.e. Yes
	 * 
	 */
	private boolean getNegativePositiveConditionState(VisualDataObject vdObject, boolean isSubtract)
	{
		if(vdObject.getVdObjectValues().size() == 1)
		{
			VisualDataObjectValue value = vdObject.getVdObjectValues().get(0);
			boolean valueState = value.getValue().equals("Yes") ? true : false; 
			// XOR operation
			isSubtract ^= !valueState;
		}
		return isSubtract;
	}
	
	/**
	 * Builds the numeric condition based on the operator selected.
	 */
	private void NumericYesNoBuilder(BusinessNumericYesNo yesNo, ComparisonCondition cond, boolean isSubtract)
	{
		// The start value's operand must be added before the end value's, because BETWEEN reads
		// its operands in order.
		NumericYesNoBuilder(yesNo.getStartValue(), cond);
		
		// Setting the operator of the comparison to the options selected in YesNo
		setCondition(yesNo.getNumericFilter(), cond, isSubtract);
		
		// If filter is between or Not between then the condition need 2 values
		if(yesNo.getNumericFilter() == NumericDateFilter.BETWEEN || yesNo.getNumericFilter() == NumericDateFilter.NOTBETWEEN)
		{
			// Only the range filters take a second operand; every other filter uses the start
			// value alone.
			NumericYesNoBuilder(yesNo.getEndValue(), cond);
		}	
	}
	
	/**
	 * Function to create a comparison condtion based on the subtract boolean
	 */
	private void setCondition(NumericDateFilter filter, ComparisonCondition cond, boolean isSubtract)
	{
		if (!isSubtract)
		{
			switch(filter)
			{
				case EQUALS:
					cond.setComparisonOperator(ComparisonOperator.EQUAL);
					break;

				case NOTEQUAL:
					cond.setComparisonOperator(ComparisonOperator.NOT_EQUAL);
					break;
					
				case GREATERTHAN:
					cond.setComparisonOperator(ComparisonOperator.GREATER);
					break;
					
				case GREATERTHANEQUALTO:
					cond.setComparisonOperator(ComparisonOperator.GREATER_OR_EQUAL);
					break;
					
				case LESSTHAN:
					cond.setComparisonOperator(ComparisonOperator.LESS);
					break;
					
				case LESSTHANEQUALTO:
					cond.setComparisonOperator(ComparisonOperator.LESS_OR_EQUAL);
					break;
					
				case BETWEEN:
					cond.setComparisonOperator(ComparisonOperator.BETWEEN);
					break;
					
				case NOTBETWEEN:
					cond.setComparisonOperator(ComparisonOperator.NOT_BETWEEN);
					break;
			}
		}
		else
		{
			
			switch(filter)
			{
				case EQUALS:
					cond.setComparisonOperator(ComparisonOperator.NOT_EQUAL);
					break;

				case NOTEQUAL:
					cond.setComparisonOperator(ComparisonOperator.EQUAL);
					break;
					
				case GREATERTHAN:
					cond.setComparisonOperator(ComparisonOperator.LESS_OR_EQUAL);
					break;
					
				case GREATERTHANEQUALTO:
					cond.setComparisonOperator(ComparisonOperator.LESS);
					break;
					
				case LESSTHAN:
					cond.setComparisonOperator(ComparisonOperator.GREATER_OR_EQUAL);
					break;
					
				case LESSTHANEQUALTO:
					cond.setComparisonOperator(ComparisonOperator.GREATER);
					break;
					
				case BETWEEN:
					cond.setComparisonOperator(ComparisonOperator.NOT_BETWEEN);
					break;
					
				case NOTBETWEEN:
					cond.setComparisonOperator(ComparisonOperator.BETWEEN);
					break;
			}

		}
	}
	
	/**
	 * Adds numeric value options to the ComparisonCondition
	 */
	private void NumericYesNoBuilder(int val, ComparisonCondition cond)
	{
		// Adding a constant operand to the view condition which can hold a list of constants
		ConstantOperand op = OperandFactory.createConstantOperand();
		cond.getOperands().add(op);

		// Each numeric value gets its own constant operand holding one member.
		FlatValue value = ParameterHelper.createFlatValue(String.valueOf(val));
		op.getMembers().add(value);
	}
	
	
	/**
	 * Retrieves the condition, its operand and values associated with the option chosen with Date data-type in Yes/No
	 */
	private void DateYesNoBuilder(BusinessDateYesNo yesNo, ComparisonCondition cond, boolean isSubtract)
	{
		// Adding constraints for start date
		DateYesNoBuilder(yesNo.getStartDateCondition(), cond);

		// Setting the operator of the comparisong to the options selected in YesNo
		setCondition(yesNo.getDateFilter(), cond, isSubtract);
		
		// if filter is between or Not between then the condition need 2 values
		if(yesNo.getDateFilter() == NumericDateFilter.BETWEEN || yesNo.getDateFilter() == NumericDateFilter.NOTBETWEEN)
		{
			// As with numbers, the end date is added only for BETWEEN and NOT BETWEEN, after the
			// start date.
			DateYesNoBuilder(yesNo.getEndDateCondition(), cond);
		}

	}
	
	/**
	 * Adds date options to the yesNo comaprison condition 
	 */
	private void DateYesNoBuilder(DateYesNoCondition datecondition, ComparisonCondition cond)
	{
		// Adding a constant operand to the view condition which can hold a list of constants
		ConstantOperand op = OperandFactory.createConstantOperand();
		cond.getOperands().add(op);
		
		// ABSOLUTE uses the stored date. Otherwise the date is derived from today for the set.
		if(datecondition.getDateFilterType() ==  DateFilterType.ABSOLUTE)
		{
			FlatValue value = ParameterHelper.createFlatValue(getSyntax().getDateConstant(VisualDataStepHelper.getDateFormat().format(datecondition.getDateValue().getTime())));
			op.getMembers().add(value);

		}
		else // Date is relative
		{
			//Roll the date based on the Date Type (Todays date, Start of fiscal quarter and so on)
			Calendar todaysDate =  SetRebuildServiceHelper.getTodaysDate(getSet());
			
			// If it is an fixed date then just calculate the date based on the todays date.
			if(datecondition.getDateFixedFloating() ==  DateFixedFloatingType.FIXED)
			{
				// FIXED only moves today to the start of the chosen period type.
				VisualDataStepHelper.rollDate(getBusinessSegmentation(),datecondition.getDateConditionType(), getSet(), todaysDate);
				FlatValue value = ParameterHelper.createFlatValue(getSyntax().getDateConstant(VisualDataStepHelper.getDateFormat().format(todaysDate.getTime())));
				op.getMembers().add(value);
				System.out.println("cal date: "+VisualDataStepHelper.getDateFormat().format(todaysDate.getTime()));

			}
			else // floating
			{
				// Find the start of the period. e.g Start of Date type is Fiscal year 
				VisualDataStepHelper.rollDate(getBusinessSegmentation(), datecondition.getDateConditionType(), getSet(), todaysDate);
				
				// Now roll the date based on the Date grain (week,quarter,month so on) and the number of periods 
				boolean isAfter = (datecondition.getDateBeforeAfter() == DateBeforeAfterType.AFTER) ?true: false;
				// FLOATING additionally moves noOfPeriods of the grain forward for AFTER, or
				// backward otherwise.
				VisualDataStepHelper.rollFloatingCalendar(todaysDate,datecondition.getDateConditionGrain(),datecondition.getNoOfPeriods(), isAfter);
				
				// Add the value to the SL with Syntax stuff 
				FlatValue value = ParameterHelper.createFlatValue(getSyntax().getDateConstant(VisualDataStepHelper.getDateFormat().format(todaysDate.getTime())));
				op.getMembers().add(value);
			}
		}
	}
	
	/**
	 * Constructs the SQL prefix and suffix for setting the querying condition string against the 
	 * data base when the Yes/No condition for a vd object is set as a string
	 */
	private void StringYesNoBuilder(BusinessStringYesNo yesNo, ComparisonCondition cond, boolean isNegativeCondition)
	{
		// CONTAINS wraps the value, so "abc" becomes "%abc%". STARTSWITH appends only, so "abc"
		// becomes "abc%". EQUALS leaves the value unchanged.
		String prefix = "";
		String postfix = "";
		
		switch(yesNo.getStringFilter())
		{
			case EQUALS:
			{
				cond.setComparisonOperator(ComparisonOperator.EQUAL);
				break;
			}
			case CONTAINS:
				prefix = "%";
				cond.setComparisonOperator(ComparisonOperator.LIKE);
				postfix = "%";
				break;

			case STARTSWITH:
				cond.setComparisonOperator(ComparisonOperator.LIKE);
				postfix = "%";
				break;
		}

		// Adding a constant operand to the view condition which can hold a list of constants
		ConstantOperand op = OperandFactory.createConstantOperand();
		cond.getOperands().add(op);

		FlatValue value = ParameterHelper.createFlatValue(prefix+yesNo.getValue()+postfix);
		op.getMembers().add(value);
		
		// Strings are negated with NOT on the whole condition, unlike numbers and dates, whose
		// operators are swapped.
		if(isNegativeCondition)
			cond.setNot(true);
		}

	protected void addDataSource() 
	{}

	protected void addSelectItems() 
	{}

	protected StringBuilder modifyStepQuery(StringBuilder query, String tempTableName, 	AliasGenerator aliasGen, IConnectionSolver solver) 
	{
		return null;
	}

	
	@Override
	public void validateStep()
	{
		// The rejection of an empty details list is also what lets the accessors below read the
		// first detail without a size check.
		if(getStep().getDetails().size() == 0)
		{
			throw new SetRebuildServiceException("Set cannot be built. No objects have been selected for Visual Data");
		}
	}

	@Override
	public List<Answer> getAnswers() 
	{
		// Answers and contexts are taken from the first visual data object only.
		if(hasAnswers())
		{
			VisualDataObject vdObject = (VisualDataObject)getStep().getDetails().get(0);		
			return vdObject.getAnswers();
		}
		// Null, not an empty list, is returned when there are no answers.
		return null;
	}

	@Override
	public boolean hasAnswers() 
	{
		VisualDataObject vdObject = (VisualDataObject)getStep().getDetails().get(0);		
		if(vdObject.getAnswers() != null && vdObject.getAnswers().size() > 0)
			return true;
		return false;
	}

	@Override
	public List<String> getContextIdentifiers() 
	{
		VisualDataObject vdObject = (VisualDataObject)getStep().getDetails().get(0);	
		if(vdObject.getContexts() != null && !vdObject.getContexts().isEmpty())
		{
			// Copied into a new list, so callers can modify the result without touching the
			// object's contexts.
			List<String> contexts= new ArrayList<>(); 
			Iterator<String> iterator = vdObject.getContexts().iterator();
			while(iterator.hasNext())
			{
				contexts.add(iterator.next());
			}
			return contexts;
		}		
		return null;
	}

	@Override
	public boolean hasContexts() 
	{
		VisualDataObject vdObject = (VisualDataObject)getStep().getDetails().get(0);	
		if(vdObject.getContexts() != null && !vdObject.getContexts().isEmpty())
			return true;
		else
			return false;
	}
	
	@Override
	public boolean isSecondarySourceStep() 
	{
		return isSecondarySourceStep;
	}
	
	/**
	 * Checks if the table with the primary key and table for visual data objects are the same
	 */

	private boolean checkIfSecondarySourceStep()
	{
		// Check if Subject Table is a secondary source
		BusinessObject primaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject(getBusinessSegmentation(), getUniverse(), getSet());
		List<Table> subjectTables = SetRebuildServiceHelper.getTableForBusinessItem(getUniverse(), primaryKey.getIdentifier());
		if (subjectTables != null && subjectTables.size() > 1)
			return true;

		Table subjectTable = subjectTables.get(0);

		// Check if the table for Visual Data Objects is a secondary source
		for(StepDetails stepDetail : getStep().getDetails())
		{
			VisualDataObject vdObject = (VisualDataObject)stepDetail;
			List<Table> vdObjectTables = SetRebuildServiceHelper.getTableForBusinessItem(getUniverse(), vdObject.getBusinessObjectReference().getIdentifier());
			if (vdObjectTables != null && vdObjectTables.size() > 1)
				return true;
			
			Table vdObjectTable = vdObjectTables == null? null: vdObjectTables.get(0);
			if (vdObjectTable!= null && !vdObjectTable.getIdentifier().equals(subjectTable.getIdentifier()))
				return true;
		}
		return false;
	}
	
	
	/**
	 * For visual data sampling cannot be set
	 */
	@Override
	public SamplingMode getSampleMode() 
	{
		return SamplingMode.NONE;
	}

	/**
	 * For visual data sampling cannot be set
	 */
	@Override
	public int getSampleSize() 
	{
		return 0;
	}

	/**
	 *For visual data sampling cannot be set
	 */
	@Override
	public boolean hasSample() 
	{
		return false;
	}	


}
