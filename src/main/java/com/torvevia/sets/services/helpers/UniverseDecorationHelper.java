package com.torvevia.sets.services.helpers;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.services.solver.DefaultConnectionSolver;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.universe.Perspective;
import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.binding.SQLBinding;
import com.torvevia.mds.universe.business.BusinessItem;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.mds.universe.business.BusinessSetAlias;
import com.torvevia.mds.universe.business.Dimension;
import com.torvevia.mds.universe.business.Folder;
import com.torvevia.sets.rebuildservice.helpers.SetRebuildServiceHelper;
import com.torvevia.sets.rebuildservice.query.SetDetailTableHandler;
import com.torvevia.sets.services.sql.ISyntax;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Decorates a universe with set aliases, so that queries can keep the members of other sets. The alias of a set
 * has the set's identifier; its SQL binding selects the subject key of the set's current members: the key's
 * select, where the key is among the ids of the set's rows at the infinity edate in the subject's membership
 * table. The alias stands in the folder of the subject's business object and in the perspectives that include
 * that object.
 */
public class UniverseDecorationHelper {

	private UniverseDecorationHelper() {
	}

	/**
	 * Adds an alias for each set of the container that has none yet to the container's universe.
	 * 
	 * @param aliases receives the aliases added, so that the caller can take them out again
	 * @return the container's universe
	 */
	public static Universe getUniverseWithSetAliases(BusinessSegmentation segmentation, List<BusinessSetAlias> aliases, IConnectionSolver solver) {
		Universe universe = segmentation.getUniverse();
		addAliases(segmentation, segmentation.getSets(), universe, solver, aliases);
		return universe;
	}

	/**
	 * Adds an alias for each of the sets that has none yet to the universe. The sets must be in a container
	 * (their folders lead to it).
	 */
	public static void updateUniverseWithSetAliases(List<BusinessSet> sets, Universe universe, ManagedSession session) {
		if (!sets.isEmpty()) {
			addAliases(getSegmentation(sets.get(0)), sets, universe, new DefaultConnectionSolver(session), new ArrayList<BusinessSetAlias>());
		}
	}

	private static void addAliases(BusinessSegmentation segmentation, List<BusinessSet> sets, Universe universe, IConnectionSolver solver,
			List<BusinessSetAlias> aliases) {
		ISyntax syntax = null;
		for (BusinessSet set : sets) {
			Subject subject = set.getSubject(segmentation);
			if (subject == null || subject.getMembershipTable() == null || subject.getMembershipTable().getTableName() == null
					|| universe.getBusinessItemFromIdentifier(set.getIdentifier()) instanceof BusinessSetAlias) {
				continue;
			}
			if (syntax == null) {
				syntax = SetServicesHelper.Initialize(universe, solver).getSyntax();
			}
			BusinessObject key = SetRebuildServiceHelper.getSubjectPrimaryKeyObject(segmentation, universe, set);
			BusinessItem subjectItem = key.getParent() instanceof Dimension ? key.getParent() : key;

			BusinessSetAlias alias = new BusinessSetAlias();
			alias.setIdentifier(set.getIdentifier());
			alias.setName(set.getBusinessName());
			alias.setSetIdentifier(set.getIdentifier());
			alias.setDataType(key.getDataType());
			// The key of the subject rows that are current members: the key's own tables stay those of the alias.
			SQLBinding keyBinding = key.getBindings().get(0);
			SQLBinding binding = new SQLBinding();
			binding.setSelect(keyBinding.getSelect());
			binding.setWhere(keyBinding.getSelect() + " IN (SELECT " + SetDetailTableHandler.ID + " FROM " + subject.getMembershipTable().getTableName()
					+ " WHERE " + SetDetailTableHandler.SET_UUID + " = '" + set.getIdentifier().replace("'", "''") + "' AND "
					+ SetDetailTableHandler.EDATE + " = " + syntax.getDateConstant(SetDetailTableHandler.INFINITY_DATE) + ")");
			binding.getExtraTables().addAll(keyBinding.getExtraTables());
			alias.getBindings().add(binding);

			Folder folder = subjectItem.getParentFolder() != null ? subjectItem.getParentFolder() : universe.getRootFolder();
			folder.addBusinessItem(alias);
			for (Perspective perspective : universe.getPerspectives()) {
				if (perspective.getIncludedItems().contains(subjectItem) || perspective.getIncludedItems().contains(key)) {
					perspective.getIncludedItems().add(alias);
				}
			}
			aliases.add(alias);
		}
	}

	/**
	 * The container of a set, through its folders.
	 */
	private static BusinessSegmentation getSegmentation(BusinessSet set) {
		EObject container = set.eContainer();
		while (container != null && !(container instanceof BusinessSegmentation)) {
			container = container.eContainer();
		}
		if (container == null) {
			throw new IllegalStateException("The set " + set.getBusinessName() + " is in no sets container");
		}
		return (BusinessSegmentation) container;
	}
}
