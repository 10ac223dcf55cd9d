/*
 * Builds the SQL for a visual set step by selecting distinct ids from the VSQueryBuilder subquery
 * whose bkey is one of the stored segment selections. For the first step in the sequence, the
 * result goes into the temporary table, by INSERT INTO or by SELECT ... INTO depending on what the
 * syntax supports. The parent universe is read from the first entry of the step's details.
 */
package com.torvevia.sets.rebuildservice.steps.visualsets;

import com.torvevia.mds.parameter.Answer;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.sets.businessset.VisualSetSegmentSelection;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.rebuildservice.internal.AliasGenerator;
import com.torvevia.sets.rebuildservice.steps.StepQueryBase;
import com.torvevia.sets.services.sql.ISyntax;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.ConditionTreeNode;

import java.util.List;

public class VisualSetStepQuery extends StepQueryBase implements
		IVisualSetStepQuery {

	public VisualSetStepQuery(BusinessSegmentation businessSegmentation,
			Universe universe, BusinessObject subject, BusinessStep step,
			BusinessSet set, BOQuery boQuery, ISyntax syntax) {
		super(businessSegmentation, universe, subject, step, set, boQuery,
				syntax);
	}

	/**
	 * This step adds nothing through these hooks; its SQL is written in modifyStepQuery.
	 */
	@Override
	protected void addContraints(ConditionTreeNode condNode,
			boolean isSubtract) {

	}

	@Override
	protected void addDataSource() {

	}

	@Override
	protected void addSelectItems() {

	}

	
	
	@Override
	public void validateStep() {

		VisualSetParentUniverse parentUniverse = (VisualSetParentUniverse)getStep().getDetails().get(0);
		
		// An empty selection list is rejected here; modifyStepQuery would otherwise write an empty
		// IN list.
		if(parentUniverse.getVsSegmentSelections().size() == 0)
			throw new SetRebuildServiceException("Set cannot be built. No selections have been made for the Set on Sets step");
	}
	
	@Override
	
	protected StringBuilder
			modifyStepQuery(StringBuilder query, String tempTableName,
					AliasGenerator aliasGen, IConnectionSolver solver) {
		
		
        // Taken before VSQueryBuilder draws its own aliases from the same generator, so it names
        // the outermost derived table.
        String alias = aliasGen.getAlias();

		// Only the first step fills the temporary table; later steps emit a plain SELECT of ids.
		if (getStep().getSequence() == 1
				&& !getSyntax().isSupportSelectInToStatement()) {
			query.append("INSERT");
			query.append("  ");
			query.append(" INTO ");
			query.append("  ");
			query.append(tempTableName);
			query.append("( ");
			query.append("id");
			query.append("  ");
			query.append(" )");
			query.append("\n");

		}

		query.append("SELECT ");
		query.append("  ");
		
		 query.append("DISTINCT ");
	     query.append(alias);
	     query.append(".id AS id ");

		// With SELECT INTO support, the target table goes after the select list instead of in an
		// INSERT prefix.
		if (getStep().getSequence() == 1
				&& getSyntax().isSupportSelectInToStatement()) {
			query.append(" INTO ");
			query.append("  ");
			query.append(tempTableName);
			}
		query.append("\n");
		query.append("FROM ");
		query.append("  ");
		query.append("(");
		query.append("\n");
		VisualSetParentUniverse parentUniverse = (VisualSetParentUniverse) getStep()
				.getDetails().get(0);

		  // Passing false makes VSQueryBuilder read every set from the membership table of this
		  // step's set subject.
		  VSQueryBuilder vsQueryBuilder =  new VSQueryBuilder(getBusinessSegmentation(),getUniverse(), solver, getSet(),parentUniverse,getSyntax(), aliasGen, false);
		  vsQueryBuilder.GetQuery(query);
		
		
		query.append("\n");
		query.append(")");
		query.append(alias);
		query.append("\n");
		query.append(" WHERE ");
		query.append("  ");
		query.append(alias);
		query.append(".bkey ");
		query.append("In");
		query.append("(");
		// Selections are written as they are, separated by commas; selections 1 and 3 give IN(1,
		// 3), which keeps ids found only in the first collection or in exactly the first and
		// second.
		for (int index = 0; index < parentUniverse.getVsSegmentSelections()
				.size(); index++) {
			VisualSetSegmentSelection selection = parentUniverse
					.getVsSegmentSelections().get(index);
			query.append(selection.getSegmentSelection());

			if (index < parentUniverse.getVsSegmentSelections().size() - 1) {
				query.append(", ");
			}

		}
		query.append(")");
		query.append("\n");

		return query;

	}

	/**
	 * Returns null rather than an empty list; hasAnswers reports false to match.
	 */
	public List<Answer> getAnswers() {
		return null;
	}

	public boolean hasAnswers() {
		return false;
	}

}
