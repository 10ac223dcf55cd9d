/*
 * Collects the sets of the same container that the steps of a set read. It follows the set
 * identifiers of visual set step details, and the set-alias items found in the condition trees of
 * query panel step queries. Every identifier goes through add, which looks it up in the container
 * and drops unknown identifiers and the set itself.
 */
package com.torvevia.sets.services.dependancy;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.QueryPanelStep;
import com.torvevia.mds.sets.businessset.StepDetails;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.sets.businessset.VisualSetUniverse;
import com.torvevia.mds.sets.businessset.VisualSetUniverseSet;
import com.torvevia.mds.universe.business.BusinessItem;
import com.torvevia.mds.universe.business.BusinessSetAlias;
import com.sap.sl.queryspec.BOQuery;
import com.sap.sl.queryspec.QuerySpec;
import com.sap.sl.queryspec.serialization.QuerySpecSerializer;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.services.SetServiceException;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the sets of a container that a set's steps read: the sets of its visual set steps and the sets
 * behind the set-alias conditions of its query panel steps.
 */
public class DependancyChecker implements IDependancyChecker {

	private final BusinessSegmentation segmentation;

	public DependancyChecker(BusinessSegmentation segmentation) {
		this.segmentation = segmentation;
	}

	public Set<BusinessSet> getDirectlyUnderlyingSets(BusinessSet set) throws SetServiceException {
		// The linked set keeps the order of first discovery and holds each underlying set only
		// once, however many steps reference it.
		Set<BusinessSet> sets = new LinkedHashSet<BusinessSet>();
		for (BusinessStep step : set.getSteps()) {
			for (StepDetails details : step.getDetails()) {
				if (details instanceof VisualSetParentUniverse) {
					for (VisualSetUniverse vsUniverse : ((VisualSetParentUniverse) details).getVsUniverses()) {
						for (VisualSetUniverseSet universeSet : vsUniverse.getVsUniverseSets()) {
							add(sets, set, universeSet.getSetUuid());
						}
					}
				}
				else if (details instanceof QueryPanelStep && ((QueryPanelStep) details).getQuerySpec() != null) {
					QuerySpec querySpec;
					try {
						// The step holds its query as XML text. A parse failure is rethrown as a
						// SetServiceException naming the step and the set.
						querySpec = QuerySpecSerializer.fromXML(((QueryPanelStep) details).getQuerySpec());
					}
					catch (RuntimeException e) {
						throw new SetServiceException("The query of step " + step.getIdentifier() + " of set " + set.getBusinessName() + " cannot be read", e);
					}
					// The condition objects of all queries of the step are pooled into one hash
					// set, so each identifier is resolved once. Their resolution order is not the
					// step's order.
					Set<String> items = new HashSet<String>();
					for (BOQuery query : querySpec.getQueries()) {
						// The condition tree objects are gathered into items, which are then
						// resolved as set identifiers.
						SetRebuildServiceHelper.getConditionTreeObjects(items, query.getConditionPart().getConditionTree());
					}
					for (String item : items) {
						add(sets, set, getAliasSetIdentifier(item));
					}
				}
			}
		}
		return sets;
	}

	/**
	 * The set of a set alias identifier: the alias's set in the attached universe, else the identifier itself
	 * (an alias has its set's identifier, see UniverseDecorationHelper). Business object identifiers name no set.
	 */
	private String getAliasSetIdentifier(String item) {
		// Without an attached universe, no alias can be looked up and the item is tried directly
		// as a set identifier.
		BusinessItem alias = segmentation.getUniverse() == null ? null : segmentation.getUniverse().getBusinessItemFromIdentifier(item);
		return alias instanceof BusinessSetAlias ? ((BusinessSetAlias) alias).getSetIdentifier() : item;
	}

	private void add(Set<BusinessSet> sets, BusinessSet set, String setIdentifier) {
		// A null identifier, or one that names no set of the container, adds nothing.
		BusinessSet underlying = setIdentifier == null ? null : segmentation.getSetFromIdentifier(setIdentifier);
		// A set that references itself does not count as its own underlying set.
		if (underlying != null && underlying != set) {
			sets.add(underlying);
		}
	}
}
