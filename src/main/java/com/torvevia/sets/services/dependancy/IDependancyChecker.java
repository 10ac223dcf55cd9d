package com.torvevia.sets.services.dependancy;

import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.sets.services.SetServiceException;

import java.util.Set;

/**
 * Finds the sets that a set depends on within its container.
 */
public interface IDependancyChecker {

	/**
	 * @return the sets that the steps of the set read: the sets of its visual set steps and the sets of the
	 *         set-alias conditions of its query panel steps
	 */
	Set<BusinessSet> getDirectlyUnderlyingSets(BusinessSet set) throws SetServiceException;
}
