package com.torvevia.sets.rebuildservice.query;

import com.torvevia.dsl.framework.service.ServiceNotFoundException;
import com.torvevia.dsl.services.data.datatable.DataTable;
import com.torvevia.mds.parameter.Answer;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.StepAction;
import com.torvevia.mds.sets.businessset.StepType;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.semanticlayer.qt.QT;
import com.torvevia.semanticlayer.qt.QTException;
import com.torvevia.semanticlayer.qt.QTFactory;
import com.torvevia.semanticlayer.qt.QueryGenerationService;
import com.torvevia.sets.rebuildservice.ISetsRebuildListener;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.rebuildservice.steps.IQTStepQueryBase;
import com.torvevia.sets.rebuildservice.steps.IStepQueryBase;
import com.torvevia.sets.rebuildservice.steps.IStepQueryFactory;
import com.torvevia.sets.rebuildservice.steps.StepQueryFactory;
import com.torvevia.sets.services.helpers.MTSQLHelper;
import com.torvevia.sets.services.sql.ISyntax;
import com.torvevia.sets.services.table.DataType;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.BooleanQueryProperty;
import com.sap.sl.queryspec.ConditionTreeNode;
import com.sap.sl.queryspec.LogicalOperator;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.QueryspecFactory;
import com.sap.sl.queryspec.ResultObject;
import com.sap.sl.queryspec.util.QuerySpecHelper;
import com.sap.sl.queryspec.util.factories.BoQueryFactory;
import com.sap.sl.queryspec.util.factories.QuerySpecFactoryHelper;
import com.sap.sl.queryspec.util.factories.ResultObjectFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for creating the/an optimum query or queries for a sets.
 */
public class StepQueryHandler {
	
	private BOQuery boQuery;
	private BusinessSet set;
	private Universe universe;
	private BusinessSegmentation businessSegmentation;
	private boolean isQueryModRequired = false;
	private List<IStepQueryBase> stepQueries = new ArrayList<IStepQueryBase>();
	private transient QT queryTechnique;
	private QueryGenerationService queryService;
	private QueryExecutionHandler queryHandler;
	private AliasGenerator aliasGen;
	private String tempTable = "";
	private boolean isUsingTempTable = false;
	private String vdQueryString = "";
	private DataTable idDataTable;
	private ISyntax syntax;
	private IConnectionSolver solver;
	private boolean isCombinationStrategy;


	public StepQueryHandler(BusinessSet set, BusinessSegmentation businessSegmentation,
			Universe universe, QueryExecutionHandler queryHandler,
			AliasGenerator aliasGen, ISyntax syntax, IConnectionSolver solver) {
		this.set = set;
		this.universe = universe;
		this.businessSegmentation = businessSegmentation;
		queryTechnique = QTFactory.newQTInstance();
		this.aliasGen = aliasGen;
		queryService = queryTechnique.newQueryGenerationService(universe, solver);
		this.queryHandler = queryHandler;
		this.syntax = syntax;
		this.solver = solver;
		// The handler starts out in combination mode. Only buildStepQueries switches it off, when
		// the step by step path is chosen.
		this. isCombinationStrategy = true;
		buildStepQueryList();
	}

	public boolean isCombinationStrategy() {
		return isCombinationStrategy;
	}

	public String getTempTable() {
		return tempTable;
	}

	public void setTempTable(String tempTable) {
		// Each call, even with an empty name, queues a drop script for this name as post SQL.
		// Every temp table made during a rebuild is therefore dropped afterwards.
		this.isUsingTempTable = !(tempTable.equals(""));
		this.tempTable = tempTable;
		QueryModel model = new QueryModel(SetQueryType.ADHOC);
		model.setSql(MTSQLHelper.dropTableScript(tempTable));
		this.queryHandler.addPostSQL(model);
	}

	public boolean isUsingTempTable() {
		return isUsingTempTable;
	}

	public void setUsingTempTable(boolean isUsingTempTable) {
		this.isUsingTempTable = isUsingTempTable;
	}

	public boolean isQueryModRequired() {
		return isQueryModRequired;
	}

	/**
	 * The purpose of this method is to iterate over each of the set steps and
	 * build the step query (An interface to BusinessStep is called to set up
	 * class where the step is stored. The actual SQL is not built here) and
	 * then add the step to a List
	 */
	private void buildStepQueryList() {
		IStepQueryFactory stepQueryFactory = StepQueryFactory.INSTANCE;
		for (BusinessStep step:set.getSteps()){
			Subject subjectReference = set.getSubject(businessSegmentation);
			// The subject's first business item reference gives the identifier. With no subject,
			// null is passed on as the identifier.
			String subjectIdentifier = subjectReference == null ? null : subjectReference.getBusinessItemReferences().get(0).getIdentifier();
			stepQueries.add(stepQueryFactory.createStepQuery(universe,
						businessSegmentation,universe.getBusinessObjectFromIdentifier(subjectIdentifier),
						step, set, boQuery, syntax));
		}
		// Steps are validated only after every step query has been created.
		for (IStepQueryBase stepQuery:stepQueries){
			stepQuery.validateStep();
		}
	}

	/**
	 * The main purpose of this method is to check to see if set has any
	 * features which may not be supported by the combination strategy.
	 *
	 * @return true if the step by step strategy has to be used
	 */
	private boolean useStepByStepStrategy(){
		for (BusinessStep step:this.set.getSteps()){
			if (step.getStepType() == StepType.VISUAL_SET)
				return true;
		}

		int noOfSecondarySourceSteps = 0;
		for(IStepQueryBase stepQuery : stepQueries){
			// Every step query is cast to IQTStepQueryBase. This point is reached only when no
			// step is a VISUAL_SET step, because those return true above.
			IQTStepQueryBase qtStepQuery = (IQTStepQueryBase)stepQuery;
			if (qtStepQuery.isSecondarySourceStep())
				noOfSecondarySourceSteps ++;

			// Two or more secondary source steps, or any sampled step, cannot be merged into one
			// query and force the step by step strategy.
			if (noOfSecondarySourceSteps >= 2) {return true;}
			if (qtStepQuery.hasSample()) {return true;}
		}

		if(cannotCombineParametersIntoOneQuery()){
			return true;
		}


		return false;
	}

	/**
	 * Checks the answers and contexts of the visual data and query panel steps.
	 *
	 * @return true if a parameter is answered more than once or more than one
	 *         context is used over these steps
	 */
	private boolean cannotCombineParametersIntoOneQuery(){
		List<Answer> allAnswers = new ArrayList<Answer>();
		Set<String> paramterIDs = new HashSet<String>();
		Set<String> contextIDs = new HashSet<String>();
		for(IStepQueryBase stepQuery : stepQueries){
			if (stepQuery.getStep().getStepType() == StepType.VISUAL_DATA
					|| stepQuery.getStep().getStepType() == StepType.QUERY_PANEL){
				IQTStepQueryBase qtStepQuery = (IQTStepQueryBase)stepQuery;
				if (qtStepQuery.hasAnswers()){
					for (Answer answer : qtStepQuery.getAnswers()){
						paramterIDs.add(answer.getParameterId());
						allAnswers.add(answer);
					}
				}
				if (qtStepQuery.hasContexts()){
					contextIDs.addAll(qtStepQuery.getContextIdentifiers());
				}
			}
		}

		// Fewer distinct parameter IDs than answers means some parameter is answered twice. For
		// example, 3 answers over 2 parameter IDs gives 2 < 3, so this returns true and the step
		// by step strategy is used.
		if (paramterIDs.size() < allAnswers.size()){
			return true;
		}

		if (contextIDs.size() > 1){
			return true;
		}

		return false;
	}

	/**
	 * The purpose of this method is to build the sql for the query or queries
	 * in order to rebuild a set. It uses the combination strategy for creating
	 * the set query unless one of the combination strategy exception features
	 * is detected (these features are detected by useStepByStepStrategy).
	 * If the combination strategy is used and the set has been rebuilt before
	 * we also create a temp table to store the list of ids generated by the set.
	 *
	 * @throws QTException
	 * @throws ServiceNotFoundException
	 */
	public void buildStepQueries() throws QTException, ServiceNotFoundException{
		if (useStepByStepStrategy()){
			// The flag is cleared before building, so callers can tell which strategy produced the
			// pre SQL.
			this.isCombinationStrategy = false;
			buildStepByStep();
		}
		else{
			QuerySpec querySpec = queryService.newQueryForSets();
			boQuery = BoQueryFactory.createBoQuery(querySpec);

			List<Answer> allAnswers = new ArrayList<Answer>();
			buildQTBasedStepQueries(querySpec, allAnswers);

			setVdQueryString(SetRebuildServiceHelper.generateSQL(queryService, querySpec, solver, allAnswers));
			// A temp table of the combined result is built only if the set was rebuilt before. The
			// table is named after the set count.
			if (set.getNoOfRebuilds() > 0){
				//Store the set query result in a temp table named after the set count
				String temptableName = SetRebuildServiceHelper.generateTempTableName(syntax, set, set.getCount());
				// setTempTable also queues the drop of this table after the rebuild.
				setTempTable(temptableName);
				insertIntoTempTable(getVDQueryString());
			}


		}
	}


	private void addQueryExecutionListener(QueryModel queryModel){
		queryModel.addSetsRebuildListener(new ISetsRebuildListener(){

			public void deleteProcessed(QueryModel queryModel) {
			}

			public void joinersProcessed(QueryModel queryModel) {
			}

			public void leaversProcessed(QueryModel queryModel) {
			}

			public void adHocProcessed(QueryModel queryModel) {
				// Nothing happens when the model has no step or for the last step.
				if (queryModel.getStep() == null || isLastStep(queryModel.getStep())){
					return;
				}
				long totalCount = 0;
				switch(queryModel.getStep().getStepAction()){
				// ADD counts accumulate onto the previous step's count. For example, previous 120
				// plus 30 rows inserted gives 150.
				case ADD:
					long previousCount = getPreviousStepCounts(queryModel.getStep());
					totalCount = previousCount + queryModel.getRowsAffected();
					break;
				case START:
				// These actions write a fresh table, so the rows affected are the full count.
				case SUBTRACT:
				case KEEP:
					totalCount = queryModel.getRowsAffected();
					break;
				default:
					break;
				}

				queryModel.getStep().setCount(totalCount);
			}

		});
	}

	/**
	 * The purpose of this method is to add a build and add a model for the sql for creating the temp table
	 * @param stepSql
	 */
	private void insertIntoTempTable(String stepSql){
		// A single CREATE TABLE ... SELECT is used when the syntax supports it. Otherwise the
		// table is created first and then filled by INSERT ... SELECT.
		if (this.syntax.isSupportCreatTableFromSelect()){
			QueryModel model = new QueryModel(SetQueryType.ADHOC);
			model.setSql(MTSQLHelper.createTableFromSelect(getTempTable(), stepSql, this.syntax));
			this.queryHandler.addPreSQL(model);
		}
		else{
			createTempTable(getTempTable());
			QueryModel model = new QueryModel(SetQueryType.ADHOC);
			model.setSql(MTSQLHelper.insertIntoTableWithSelect(getTempTable(), stepSql));
			this.queryHandler.addPreSQL(model);
		}
	}

	/**
	 * The purpose of this method is to build and add a model the sql for creating the temp table build does correspond to the tempTable name set in the method caller
	 * The purpose of this method is also to create the index for the newly created table.
	 * @param tempTableName
	 */
	private void createTempTable(String tempTableName){
		DataType  columnDataType = SetRebuildServiceHelper.getBasicDataType(universe, getBoIdentifierFromSubject(set));
		String createStatment = MTSQLHelper.createSingleIDTempTable(syntax, tempTableName, columnDataType);

		QueryModel modelCreateTable = new QueryModel(SetQueryType.ADHOC);
		modelCreateTable.setSql(createStatment);
		this.queryHandler.addPreSQL(modelCreateTable);

		//	Adding a table index to the temp table if there is one
		String createIndex = syntax.getTempTableCreateIndex(tempTable);
		// An index statement is queued only when the syntax returns a non-empty one.
		if (!createIndex.isEmpty()){
			QueryModel modelCreateIndex = new QueryModel(SetQueryType.ADHOC);
			modelCreateIndex.setSql(createIndex);
			this.queryHandler.addPreSQL(modelCreateIndex);
		}
	}

	/**
	 * This method is responsible for building the querySpec for the combination strategy
	 * @param querySpec
	 * @param allAnswers
	 */
	public void buildQTBasedStepQueries(QuerySpec querySpec, List<Answer> allAnswers){
		boolean isSecondarySource = false;
		boolean isContextSet = false;
		BusinessObject primaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject(businessSegmentation, universe, set);
		ResultObject boID = ResultObjectFactory.createResultObject(primaryKey.getIdentifier());
		boQuery.getResultObjects().add(boID);
		// The SQL builders in this class refer to the column as ".id" and "AS id", so this alias
		// must stay "id".
		boID.setAliasName("id");

		ConditionTreeNode condMain = QuerySpecFactoryHelper.insertCondition(boQuery.getConditionPart(), LogicalOperator.OR, null, -1);
		boolean isSubtract = false;
		// Steps are walked from last to first. Each step gets a new condition node built from the
		// previous one: OR for START and ADD, AND for SUBTRACT and KEEP. isSubtract tells the step
		// query whether its conditions belong to a SUBTRACT step.
		for(int x=stepQueries.size() - 1;x > -1; x--){
			IStepQueryBase stepQuery = stepQueries.get(x);

			switch (stepQuery.getStep().getStepAction()){
			case ADD:
				condMain = QuerySpecFactoryHelper.insertCondition(boQuery.getConditionPart(), LogicalOperator.OR, condMain, -1);
				isSubtract = false;
				break;
			case START:
				condMain = QuerySpecFactoryHelper.insertCondition(boQuery.getConditionPart(), LogicalOperator.OR, condMain, -1);
				isSubtract = false;
				break;
			case SUBTRACT:
				condMain = QuerySpecFactoryHelper.insertCondition(boQuery.getConditionPart(), LogicalOperator.AND, condMain, -1);
				isSubtract = true;
				break;
			case KEEP:
				condMain = QuerySpecFactoryHelper.insertCondition(boQuery.getConditionPart(),LogicalOperator.AND, condMain, -1);
				isSubtract = false;
				break;
			}
			stepQuery.setBoQuery(boQuery);
			stepQuery.getQuery(condMain, isSubtract);

			IQTStepQueryBase qtStepQuery = (IQTStepQueryBase) stepQuery;

			// Only the first step found with contexts, which is the latest one in step order, sets
			// the query contexts. useStepByStepStrategy already routes any set whose visual data
			// and query panel steps use more than one context to the step by step path.
			if (!isContextSet && qtStepQuery.hasContexts()){
				this.setQueryContexts(qtStepQuery.getContextIdentifiers());
				isContextSet = true;
			}

			if (qtStepQuery.hasAnswers()){
				allAnswers.addAll(qtStepQuery.getAnswers());
			}

			if (!isSecondarySource){
				isSecondarySource = qtStepQuery.isSecondarySourceStep();
			}
		}

		// If any step reads a secondary source, always-group-by is switched on for the combined
		// query.
		if (isSecondarySource){
			BooleanQueryProperty booleanQueryProperty = QueryspecFactory.eINSTANCE.createBooleanQueryProperty();
			booleanQueryProperty.setActivated(true);
			booleanQueryProperty.setValue(true);
			querySpec.getQueryParameters().setAddAlwaysGroupBy(booleanQueryProperty);
		}
	}

	/**
	 * This method is responsible adding the queries required in order to support
	 * the step by step strategy
	 *
	 * @throws QTException
	 * @throws ServiceNotFoundException
	 */
	public void buildStepByStep() throws QTException, ServiceNotFoundException{
		String tempTableName = "";
		for (IStepQueryBase stepQuery : stepQueries){
			StringBuilder query = new StringBuilder();
			QueryModel model = new QueryModel(SetQueryType.ADHOC);
			// The listener updates the step's count once this model's SQL has run.
			this.addQueryExecutionListener(model);
			model.setStep(stepQuery.getStep());

			//The step with sequence 1 is always treated as the START step
			if(stepQuery.getStep().getSequence() == 1 && stepQuery.getStep().getStepAction() != StepAction.START){
				stepQuery.getStep().setStepAction(StepAction.START);
			}
			switch (stepQuery.getStep().getStepAction()){
			case ADD:
				stepActionAddBuilder(stepQuery, query, this.tempTable);
				break;
			case START:
				// START, SUBTRACT and KEEP each write a new temp table named from the step
				// sequence. ADD inserts into whichever table the last of those set in
				// this.tempTable.
				tempTableName = SetRebuildServiceHelper.generateTempTableName(syntax, set, stepQuery.getStep().getSequence());
				setTempTable(tempTableName);

				// Without SELECT INTO, the table has to be created before the step SQL inserts
				// into it.
				if (!syntax.isSupportSelectInToStatement()){
					createTempTable(tempTableName);
				}

				if (stepQuery.getStep().getStepType() == StepType.VISUAL_SET) {
					stepQuery.modifyQuery(query, tempTable, aliasGen, solver);
				}
				else{
					query.append(qtBasedStepBuilder(stepQuery, tempTableName, true));
					model.setTempTable(tempTableName);
				}
				break;
			case SUBTRACT:
				stepActionDeleteAndKeepBuilder(stepQuery, query, this.tempTable, "", false);
				break;
			case KEEP:
				stepActionDeleteAndKeepBuilder(stepQuery, query, this.tempTable, "", true);
				break;
			}
			// One pre SQL model is queued per step, in step order, so each step runs against the
			// table the previous one left.
			model.setSql(query.toString());
			queryHandler.addPreSQL(model);

		}
	}

	/**
	 * The main purpose of this method is to build a query which leverages the powers of QT.
	 * The method is responsible for modifying the boQuery accordingly
	 *
	 * @param stepQuery IStepQueryBase
	 * @param tempTableName String
	 * @param isFirstStep boolean
	 * @return String
	 * @throws QTException
	 * @throws ServiceNotFoundException
	 */
	private String qtBasedStepBuilder(IStepQueryBase stepQuery, String tempTableName, boolean isFirstStep)throws QTException, ServiceNotFoundException{
		QuerySpec querySpec = queryService.newQueryForSets();
		// The boQuery field is replaced per step, so setQueryContexts below acts on this step's
		// query.
		boQuery = BoQueryFactory.createBoQuery(querySpec);
		BusinessObject primaryKey = SetRebuildServiceHelper.getSubjectPrimaryKeyObject(businessSegmentation, universe, set);
		ResultObject boID = ResultObjectFactory.createResultObject(primaryKey.getIdentifier());
		boQuery.getResultObjects().add(boID);
		boID.setAliasName("id");

		// A single step's conditions are joined under an AND root, unlike the OR root used for the
		// combined query.
		ConditionTreeNode condMain = QuerySpecFactoryHelper.insertCondition(boQuery.getConditionPart(), LogicalOperator.AND, null, -1);


		stepQuery.setBoQuery(boQuery);
		stepQuery.getQuery(condMain, false);

		IQTStepQueryBase qtStepQuery = (IQTStepQueryBase) stepQuery;

		if (qtStepQuery.isSecondarySourceStep()){
			BooleanQueryProperty booleanQueryProperty = QueryspecFactory.eINSTANCE.createBooleanQueryProperty();
			booleanQueryProperty.setActivated(true);
			booleanQueryProperty.setValue(true);
			querySpec.getQueryParameters().setAddAlwaysGroupBy(booleanQueryProperty);
		}

		if (qtStepQuery.hasSample()){
			querySpec.getQueryParameters().setSampleSize(qtStepQuery.getSampleSize());
			querySpec.getQueryParameters().setSamplingMode(qtStepQuery.getSampleMode());
		}

		List<Answer> allAnswers = new ArrayList<Answer>();

		if (qtStepQuery.hasContexts()){
			setQueryContexts(qtStepQuery.getContextIdentifiers());
		}

		if (qtStepQuery.hasAnswers()){
			allAnswers.addAll(qtStepQuery.getAnswers());
		}
		String queryText = SetRebuildServiceHelper.generateSQL(queryService, querySpec, solver, allAnswers);

		if (isFirstStep){
			// The SELECT INTO form is used only when the step's sequence is 1 and the syntax
			// supports it. String.replace rewrites every "AS id" in the generated text, not just
			// the first.
			if(stepQuery.getStep().getSequence() == 1 && syntax.isSupportSelectInToStatement()){
				String tempTableInsert = "AS id INTO " + tempTableName;
				queryText = queryText.replace("AS id", tempTableInsert);
			}
			else{
				// Otherwise the generated SELECT is prefixed with INSERT INTO the table, which
				// must already exist.
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT");
				sb.append("  ");
				sb.append(" INTO ");
				sb.append("  ");
				sb.append(tempTableName);
				sb.append("\n");
				queryText  = sb.toString() + queryText;
			}
		}

		return queryText;
	}


	/**
	 * The purpose of this method is to build the sql text for the delete and keep steps
	 *
	 * @param stepQuery IStepQueryBase
	 * @param query StringBuilder - the sql for this step gets appeneded to this
	 * @param previousTempTable String
	 * @param inMemoryTempTable String
	 * @param isKeep boolean
	 *
	 * @throws QTException
	 * @throws ServiceNotFoundException
	 */
	public void stepActionDeleteAndKeepBuilder(IStepQueryBase stepQuery, StringBuilder query, String previousTempTable,
			String inMemoryTempTable, boolean isKeep) throws QTException, ServiceNotFoundException{

		// Each call takes two aliases from aliasGen: one for the previous table here and one for
		// the step result below.
		String alias = this.aliasGen.getAlias();
		String newTemptableName = SetRebuildServiceHelper.generateTempTableName(syntax, set, stepQuery.getStep().getSequence());
		setTempTable(newTemptableName);

		if(!syntax.isSupportSelectInToStatement()){
			createTempTable(newTemptableName);
			query.append("INSERT");
			query.append("  ");
			query.append(" INTO ");
			// A KEEP result can be checked with previous {1,2,3} and step {2,4}. INNER JOIN keeps
			// only {2}. For SUBTRACT, the LEFT OUTER JOIN plus the "Is Null" filter keeps ids with
			// no match, giving {1,3}.
			query.append("  ");
			query.append(tempTable);
			query.append("\n");
		}

		query.append("SELECT ");
		query.append("  ");
		query.append(alias);
		query.append(".id AS id ");
		if(syntax.isSupportSelectInToStatement()){
			query.append(" INTO ");
			query.append("  ");
			query.append(newTemptableName);
		}
		query.append("\n");
		query.append("FROM ");
		query.append("  ");
		query.append("(");
		query.append("  ");
		query.append(previousTempTable);
		query.append("  ");
		query.append(alias);
		query.append("  ");

		if (isKeep){
			query.append(" INNER JOIN ");
		}
		else{
			query.append(" LEFT OUTER JOIN ");
		}

		String newAlias = this.aliasGen.getAlias();
		// A non-empty inMemoryTempTable joins that table directly. Callers in this class pass "",
		// so the step's own query is inlined as a subquery.
		if (!inMemoryTempTable.equals("")){
			query.append("  ");
			query.append(inMemoryTempTable);
			query.append("  ");
			query.append(newAlias);
		}
		else{
			query.append("(");
			query.append("\n");
			if  (stepQuery.getStep().getStepType() == StepType.VISUAL_SET) {
				stepQuery.modifyQuery(query, tempTable, aliasGen, solver);
			}
			else{
				// isFirstStep is false, so the step SQL comes back as a plain SELECT with no
				// INSERT or INTO, usable as a subquery.
				query.append(qtBasedStepBuilder(stepQuery, previousTempTable, false));
			}
			query.append(")");
			query.append(newAlias);
		}

		query.append(" ON ");
		query.append("(");
		query.append("  ");
		query.append(alias);
		query.append(".id ");
		query.append("=");
		query.append("  ");
		query.append(newAlias);
		query.append(".id ");
		query.append(")");
		query.append(")");



		if (!isKeep){
			query.append(" WHERE ");
			query.append("  ");
			query.append("(");
			query.append("  ");
			query.append(newAlias);
			query.append(".id ");
			query.append("Is Null");
			query.append(")");
		}

	}


	/**
	 * The purpose of this method is to create the relevant sql for
	 * adding in new values.
	 *
	 * @param stepQuery IstepQueryBase
	 * @param query StringBuiler - this function appends the string query to the params for query
	 * @param tempTable String
	 * @throws QTException
	 * @throws ServiceNotFoundException
	 */
	public void stepActionAddBuilder(IStepQueryBase stepQuery, StringBuilder query, String tempTable)throws QTException, ServiceNotFoundException{
		// Only ids not already in the table are inserted, and no new temp table is created. For
		// example, table {1,2} and step result {2,5} inserts only 5.
		String alias = this.aliasGen.getAlias();
		query.append("INSERT");
		query.append("  ");
		query.append(" INTO ");
		query.append("  ");
		query.append(tempTable);
		query.append("\n");

		query.append("SELECT ");
		query.append("  ");
		query.append(alias);
		query.append(".id AS id ");
		query.append("\n");

		query.append("FROM ");
		query.append("  ");
		query.append("(");
		query.append("\n");
		if  (stepQuery.getStep().getStepType() == StepType.VISUAL_SET) {
			stepQuery.modifyQuery(query, tempTable, aliasGen, solver);
		}
		else{
			query.append(qtBasedStepBuilder(stepQuery, tempTable, false));
		}
		query.append(")");
		query.append(alias);
		query.append("\n");
		query.append(" WHERE ");
		query.append("  ");
		query.append("NOT");
		query.append("  ");
		query.append("(");
		query.append("(");
		query.append("  ");
		query.append(alias);
		query.append(".id");
		query.append(")");
		query.append("  ");
		query.append("In");
		query.append("(");
		query.append("\n");
		String innerAlias = this.aliasGen.getAlias();
		query.append("SELECT ");
		query.append("  ");
		query.append(innerAlias);
		query.append(".id AS id ");
		query.append("\n");
		query.append("FROM ");
		query.append("  ");
		query.append(tempTable);
		query.append("  ");
		query.append(innerAlias);
		query.append(")");
		query.append(")");
	}



	public String getVDQueryString() {
		return vdQueryString;
	}

	public void setVdQueryString(String vdQueryString) {
		this.vdQueryString = vdQueryString;
	}

	public DataTable getIdDataTable() {
		return idDataTable;
	}

	public void setIdDataTable(DataTable idDataTable) {
		this.idDataTable = idDataTable;
	}

	private String getBoIdentifierFromSubject(BusinessSet set){
		return set.getSubject(businessSegmentation).getBusinessItemReferences().get(0).getIdentifier();
	}

	private boolean isLastStep(BusinessStep step){
		return step.getSequence() == set.getSteps().size();
	}

	/**
	 * Returns 0 for the first step, and also when the step is not in the set (index -1).
	 */
	private long getPreviousStepCounts(BusinessStep currentStep){
		int currentIndex = set.getSteps().indexOf(currentStep);
		if (currentIndex <= 0){
			return 0;
		}

		BusinessStep previousStep = set.getSteps().get(currentIndex-1);
		return previousStep.getCount();
	}

	/**
	 * The purpose of this method is to set the contexts on the query
	 * @param contexts
	 */
	private void setQueryContexts(List<String> contexts){
		//set ignore currentContexts flag
		BooleanQueryProperty resetContext = this.boQuery.getQuerySpec().getQueryParameters().getResetContextOnRefreshProperty();
		resetContext = QueryspecFactory.eINSTANCE.createBooleanQueryProperty();
		resetContext.setValue(false);
		resetContext.setActivated(true);
		this.boQuery.getQuerySpec().getQueryParameters().setResetContextOnRefreshProperty(resetContext);
		QuerySpecHelper.propagateContextsInSubQueries(this.boQuery.getQuerySpec(), contexts);
	}

}
