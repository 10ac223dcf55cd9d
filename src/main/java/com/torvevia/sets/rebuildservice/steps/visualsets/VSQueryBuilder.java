/*
 * Writes into a caller's StringBuilder a subquery that yields one row per member id with a bkey.
 * The bkey is the sum of the bit flags of the collections (VisualSetUniverse entries) that contain
 * the id. A collection with one set is selected directly with its flag. A collection with several
 * sets UNION ALLs them inside a SELECT DISTINCT that adds the flag, and an INTERSECTION collection
 * first keeps only ids found in every set. A set is read from SQL generated from its query spec
 * when it has a non-empty spec and has been rebuilt; otherwise it is read from a membership table.
 */
package com.torvevia.sets.rebuildservice.steps.visualsets;

import com.torvevia.dsl.framework.service.ServiceNotFoundException;
import com.torvevia.mds.parameter.Answer;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.sets.businessset.VisualSetUniverse;
import com.torvevia.mds.sets.businessset.VisualSetUniverseSet;
import com.torvevia.mds.sets.businessset.VisualSetUniverseType;
import com.torvevia.mds.universe.Universe;
import com.torvevia.semanticlayer.qt.QT;
import com.torvevia.semanticlayer.qt.QTException;
import com.torvevia.semanticlayer.qt.QTFactory;
import com.torvevia.semanticlayer.qt.QueryGenerationService;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.helpers.TableHelper;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.services.sql.ISyntax;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.serialization.QuerySpecSerializer;

import java.util.ArrayList;
import java.util.List;

public class VSQueryBuilder
{

	private VisualSetParentUniverse parentUniverse = null;
	private AliasGenerator aliasGen = null;
	private List<Integer> includeList  = new ArrayList<Integer>();
	private BusinessSegmentation businessSegmentation = null;
	private ISyntax syntax = null;
	private BusinessSet set;
	/**
	 * When true, each set is read through the membership table of its own subject; when false,
	 * every set is read from the table of the set being built.
	 */
	private boolean isCountsQuery;
	private IConnectionSolver solver ;
	private transient QT queryTechnique;
	private QueryGenerationService queryService;
	
	public VSQueryBuilder(BusinessSegmentation businessSegmentation,Universe universe, IConnectionSolver solver, BusinessSet set,
			VisualSetParentUniverse parentUniverse, ISyntax syntax, AliasGenerator aliasGen, boolean isCountsQuery)
	{

		this.businessSegmentation = businessSegmentation;
		this.set = set;
		this.parentUniverse = parentUniverse;
		this.syntax = syntax;
		this.aliasGen = aliasGen;
		this.isCountsQuery = isCountsQuery;
		this.solver = solver;
		this.queryTechnique = QTFactory.newQTInstance();
		this.queryService = this.queryTechnique.newQueryGenerationService(universe, this.solver);
				
		
		// One bit flag per collection; the flags are summed into bkey
		includeList.add(1);
		includeList.add(2);
		includeList.add(4);
		// Only four flags exist, so a parent universe with more than four collections makes
		// includeList.get throw IndexOutOfBoundsException.
		includeList.add(8);
	}

	/**
	 * Sums include per id, so an id found in collections 0 and 2 gets bkey 1 + 4 = 5, provided
	 * each collection yields that id once; the result has the columns id and bkey.
	 */
	public void GetQuery(StringBuilder sqlBuffer)
	{

		// Drawn before getCollectionQuery runs, so it labels the outermost derived table and the
		// collection queries take later aliases.
		String alias = aliasGen.getAlias();
		
		
		sqlBuffer.append("SELECT ");
		sqlBuffer.append("  ");

		sqlBuffer.append(alias);
		sqlBuffer.append(".id AS id ");
		sqlBuffer.append(", ");
		
		sqlBuffer.append("sum( ");
		sqlBuffer.append(alias);
		sqlBuffer.append(".include ");
		sqlBuffer.append(")");
		sqlBuffer.append(" AS ");
		sqlBuffer.append("bkey ");
		sqlBuffer.append("\n");
		
		sqlBuffer.append("FROM ");
		sqlBuffer.append("  ");
		sqlBuffer.append("(");
		sqlBuffer.append("\n");
		getCollectionQuery(sqlBuffer);
		
		sqlBuffer.append("\n");
		sqlBuffer.append(")");
		sqlBuffer.append(alias);
		sqlBuffer.append("\n");
		sqlBuffer.append("GROUP BY");
		sqlBuffer.append("  ");
		sqlBuffer.append(alias);
		sqlBuffer.append(".id ");

	}

	private void getCollectionQuery(StringBuilder sqlBuffer)
	{

		// The collection's position, indexParent, picks its flag, so the order of getVsUniverses
		// fixes which bit stands for which collection.
		for (int indexParent = 0; indexParent < parentUniverse.getVsUniverses().size(); indexParent++)
		{
			VisualSetUniverse vsUniverse = parentUniverse.getVsUniverses().get(indexParent);

			String alias = "";
			String innerAlias = "";
				alias = aliasGen.getAlias();
			
			for (int index = 0; index < vsUniverse.getVsUniverseSets().size(); index++)
			{
				VisualSetUniverseSet universeSet = vsUniverse.getVsUniverseSets().get(index);

				// With one set, no wrapper is written and the set query itself emits the include
				// column.
				boolean isOnlyOneSet = (vsUniverse.getVsUniverseSets().size() == 1);

				// The wrapper is opened before the first set and closed after the last, so its
				// parentheses enclose the whole UNION ALL of the collection's sets.
				if (!isOnlyOneSet && index == 0)
				{
					
						sqlBuffer.append("SELECT ");
						sqlBuffer.append("  ");
						// DISTINCT limits an id to one row per collection even when several of the
						// united sets contain it, so its flag is summed only once.
						sqlBuffer.append("DISTINCT ");
						sqlBuffer.append(alias);
						sqlBuffer.append(".id AS id");
						sqlBuffer.append(", ");
						sqlBuffer.append(includeList.get(indexParent));
						sqlBuffer.append(" AS ");
						sqlBuffer.append("include");
						sqlBuffer.append("\n");
						sqlBuffer.append("FROM ");
						sqlBuffer.append("  ");
						sqlBuffer.append("(");
						sqlBuffer.append("\n");

					if (vsUniverse.getUniverseType() == VisualSetUniverseType.INTERSECTION)
					{
						 innerAlias = aliasGen.getAlias();
						sqlBuffer.append("SELECT ");
						sqlBuffer.append("  ");
						sqlBuffer.append(innerAlias);
						sqlBuffer.append(".id AS id");
						sqlBuffer.append("\n");
						sqlBuffer.append("FROM ");
						sqlBuffer.append("  ");
						sqlBuffer.append("(");
						sqlBuffer.append("\n");

					}
				}
				
				
				// The converter path needs both a query spec and at least one rebuild of the set;
				// otherwise the membership table is read.
				if(hasConverter(universeSet) && hasBeenMaterialized(universeSet.getSetUuid())){
					getCollectionSetSQLWithConverter(sqlBuffer, universeSet, isOnlyOneSet, indexParent);
				}else
				getCollectionSetSQL(sqlBuffer, universeSet, isOnlyOneSet, indexParent);

				// Joins consecutive sets; the last set gets no UNION ALL, so the closing
				// parenthesis follows it directly.
				if (index != vsUniverse.getVsUniverseSets().size() - 1)
				{
					sqlBuffer.append("  ");
					sqlBuffer.append("UNION ALL");
					sqlBuffer.append("\n");
				}

				if (!isOnlyOneSet && index == vsUniverse.getVsUniverseSets().size() - 1)
				{
					if (vsUniverse.getUniverseType() == VisualSetUniverseType.INTERSECTION)
					{
						sqlBuffer.append("\n");
						sqlBuffer.append(")");
						sqlBuffer.append(innerAlias);
						sqlBuffer.append("\n");
						sqlBuffer.append("GROUP BY");
						sqlBuffer.append("  ");
						sqlBuffer.append(innerAlias);
						sqlBuffer.append(".id ");
						sqlBuffer.append("\n");
						sqlBuffer.append("HAVING");
						sqlBuffer.append("  ");
						sqlBuffer.append("(");
						sqlBuffer.append("count( ");
						sqlBuffer.append("*");
						sqlBuffer.append(")");
						sqlBuffer.append("  ");
						sqlBuffer.append("=");
						// With three sets, an id must appear on three UNION ALL rows, once in each
						// set, for count(*) = 3 to hold; this relies on each set query yielding an
						// id at most once.
						sqlBuffer.append(vsUniverse.getVsUniverseSets().size());
						sqlBuffer.append(")");
					}

				

					sqlBuffer.append("\n");
					sqlBuffer.append(")");
					sqlBuffer.append(alias);
				
				}
			}

			// Collections are joined by UNION ALL without DISTINCT, so an id present in two
			// collections gives two rows, which GetQuery then sums.
			if (indexParent != parentUniverse.getVsUniverses().size() - 1)
			{
				sqlBuffer.append("  ");
				sqlBuffer.append("UNION ALL");
				sqlBuffer.append("\n");
			}
		}

	}

	/**
	 * Reads set members from a membership table, keeping only rows with the given set_uuid whose
	 * edate equals the infinity date constant rendered by ISyntax.
	 */
	private void getCollectionSetSQL(StringBuilder sqlBuffer, VisualSetUniverseSet universeSet, boolean isOnlyOneSet, int collectionNo)
	{

		String alias = aliasGen.getAlias();

		sqlBuffer.append("SELECT ");
		sqlBuffer.append("  ");
		sqlBuffer.append(alias);
		sqlBuffer.append(".id AS id ");
		
		// The include flag is added here only for a lone set; in a multi-set collection the
		// wrapper adds it.
		if (isOnlyOneSet)
		{
			sqlBuffer.append(", ");
			sqlBuffer.append(includeList.get(collectionNo));
			sqlBuffer.append(" AS ");
			sqlBuffer.append("include");
		}
		sqlBuffer.append("\n");
		sqlBuffer.append("FROM ");
		sqlBuffer.append("  ");
		
		String tableName = "";
		
		  // In counts mode the table comes from the subject of the set named by universeSet;
		  // otherwise every set is read from the table of the subject of the set being built.
		  if(this.isCountsQuery){
			   BusinessSet set = businessSegmentation.getSetFromIdentifier(universeSet.getSetUuid());
			   tableName = set.getSubject(businessSegmentation).getMembershipTable().getTableName();
		  }else{
			  tableName = this.set.getSubject(businessSegmentation).getMembershipTable().getTableName();
		  }
		sqlBuffer.append(tableName + " ");

		sqlBuffer.append(alias);
		sqlBuffer.append("\n");
		sqlBuffer.append(" WHERE ");
		sqlBuffer.append("  ");
		sqlBuffer.append("(");
		sqlBuffer.append(alias);
		sqlBuffer.append(".set_uuid = '");
		sqlBuffer.append(universeSet.getSetUuid());
		sqlBuffer.append("'");
		sqlBuffer.append(")");
		sqlBuffer.append("  ");
		sqlBuffer.append("AND");
		sqlBuffer.append("  ");
		sqlBuffer.append("(");
		sqlBuffer.append("  ");
		sqlBuffer.append(alias);
		sqlBuffer.append(".edate =");
		sqlBuffer.append(syntax.getDateConstant(TableHelper.SET_INFINITY_DATE));
		sqlBuffer.append("  ");
		sqlBuffer.append(")");
		
	}
	
	/**
	 * Wraps the SQL generated from the set's query spec in a derived table and reads its id
	 * column, followed by the dialect's cast-to-number text when the syntax supplies one.
	 */
	private void getCollectionSetSQLWithConverter(StringBuilder sqlBuffer, VisualSetUniverseSet universeSet, boolean isOnlyOneSet, int collectionNo)
	{

		
		
		String alias = aliasGen.getAlias();

		sqlBuffer.append("SELECT ");
		sqlBuffer.append("  ");
		
		// DISTINCT in every case: a query spec may give an id on several rows, which would add its
		// flag to the sum more than once, or count it more than once in an intersection.
		sqlBuffer.append("DISTINCT ");
		
		sqlBuffer.append(alias);
		sqlBuffer.append(".id ");
		if(syntax.getCastToNumber() != null)
		sqlBuffer.append(syntax.getCastToNumber());
		sqlBuffer.append(" AS id ");
		
		if (isOnlyOneSet)
		{
			sqlBuffer.append(", ");
			sqlBuffer.append(includeList.get(collectionNo));
			sqlBuffer.append(" AS ");
			sqlBuffer.append("include");
		}
		
		sqlBuffer.append("\n");
		sqlBuffer.append("FROM ");
		sqlBuffer.append("  ");
		sqlBuffer.append("(");
		sqlBuffer.append("\n");
		String converterSQL = generateQuerySpecSQL(universeSet);
		sqlBuffer.append(converterSQL);
		sqlBuffer.append("\n");
		sqlBuffer.append(")");
		sqlBuffer.append(alias);
		
	}
	
	/**
	 * Parses the stored query spec XML, pairs it with the set's answers and has
	 * SetRebuildServiceHelper produce the SQL; QTException and ServiceNotFoundException are
	 * rethrown wrapped in SetRebuildServiceException.
	 */
	private String generateQuerySpecSQL(VisualSetUniverseSet universeSet){
		
		QuerySpec querySpec = null;
		
		try
		{
		List<Answer> allAnswers = new ArrayList<Answer>();
		
			
		
    	if(hasConverter(universeSet) )
    	{
    		   querySpec = QuerySpecSerializer.fromXML(universeSet.getQuerySpec());
    		      allAnswers = universeSet.getAnswers();
    		   return SetRebuildServiceHelper.generateSQL(queryService,querySpec, solver, allAnswers);	
    	}
    	else
    	{
		  throw new SetRebuildServiceException("QuerySpec for converter not found");
    	}
		}catch (QTException e)
		{
			throw new SetRebuildServiceException(e);
		} catch (ServiceNotFoundException e)
		{
			throw new SetRebuildServiceException(e);
		}
		
	}
	
	/**
	 * A converter exists when the query spec is non-null and non-empty; a string made only of
	 * spaces still counts.
	 */
	private boolean hasConverter(VisualSetUniverseSet universeSet)
	{
		
		if(universeSet.getQuerySpec() != null && !universeSet.getQuerySpec().isEmpty())
			return true;
		else
			return false;
	}
	
	/**
	 * A set counts as materialized once its rebuild count is above zero; a set that was never
	 * rebuilt is read from its membership table instead.
	 */
	private boolean hasBeenMaterialized(String setId){
		
		BusinessSet set = businessSegmentation.getSetFromIdentifier(setId);
		
		return set.getNoOfRebuilds() > 0;
	}
 
}
