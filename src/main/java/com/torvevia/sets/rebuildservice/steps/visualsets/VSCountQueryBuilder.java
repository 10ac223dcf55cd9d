/*
 * Builds the SQL that counts how many ids fall under each bkey value of a visual set. It wraps the
 * per-id query written by VSQueryBuilder in an outer SELECT that groups and orders by bkey and
 * reports the row count as F1. Its one AliasGenerator is handed to the inner builder, so outer and
 * inner aliases come from the same generator. The inner builder runs in counts mode, reading each
 * member set from its own membership table.
 */
package com.torvevia.sets.rebuildservice.steps.visualsets;

import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.services.sql.ISyntax;

public class VSCountQueryBuilder
{
	private BusinessSegmentation businessSegmentation;
	private Universe universe;
	private IConnectionSolver solver;
	private VisualSetParentUniverse parentUniverse;
	private AliasGenerator aliasGen;
	private ISyntax syntax;
	private BusinessSet currentSet;

	public VSCountQueryBuilder(BusinessSegmentation businessSegmentation,
			Universe universe, BusinessSet currentSet,
			IConnectionSolver solver, VisualSetParentUniverse parentUniverse,
			ISyntax syntax)
	{

		this.businessSegmentation = businessSegmentation;
		this.parentUniverse = parentUniverse;
		this.syntax = syntax;
		this.aliasGen = new AliasGenerator();
		this.solver = solver;
		this.universe = universe;
		this.currentSet = currentSet;
	}

	public String getQuery()
	{

		StringBuilder sqlBuffer = new StringBuilder();
		// Taken before the inner builder runs, so this alias labels the derived table that wraps
		// everything VSQueryBuilder appends.
		String alias = aliasGen.getAlias();
		sqlBuffer.append("\n");
		sqlBuffer.append("\n");
		
		sqlBuffer.append("SELECT ");
		sqlBuffer.append("  ");

		sqlBuffer.append(alias);
		sqlBuffer.append(".bkey AS bkey");
		sqlBuffer.append(", ");
		sqlBuffer.append("count( ");
		sqlBuffer.append("*");
		sqlBuffer.append(")");
		sqlBuffer.append(" AS ");
		sqlBuffer.append("F1 ");
		sqlBuffer.append("\n");

		sqlBuffer.append("FROM ");
		sqlBuffer.append("  ");
		sqlBuffer.append("(");
		sqlBuffer.append("\n");

		  // Passing true selects counts mode: each set's table comes from that set's own subject
		  // instead of from currentSet's subject.
		  VSQueryBuilder vsQueryBuilder =  new VSQueryBuilder(businessSegmentation,universe, solver,currentSet,getParentUniverse(),syntax, aliasGen, true);
		  vsQueryBuilder.GetQuery(sqlBuffer);
		  
		sqlBuffer.append(")");
		sqlBuffer.append(alias);
		sqlBuffer.append("\n");
		sqlBuffer.append("GROUP BY");
		sqlBuffer.append("  ");
		sqlBuffer.append(alias);
		sqlBuffer.append(".bkey ");
		
		sqlBuffer.append("ORDER BY");
		sqlBuffer.append("  ");
		sqlBuffer.append(alias);
		sqlBuffer.append(".bkey ");
		sqlBuffer.append("\n");
		sqlBuffer.append("\n");

		return sqlBuffer.toString();

	}

	public VisualSetParentUniverse getParentUniverse()
	{
		return parentUniverse;
	}
}
