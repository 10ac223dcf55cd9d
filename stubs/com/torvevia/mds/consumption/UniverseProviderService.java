/* Stand-in for the platform's universe provider: loads a universe from <id>.unx.xml of the repository folder. */

package com.torvevia.mds.consumption;

import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.universe.Universe;

public class UniverseProviderService {
	/** Loads the universe (a new instance on every call), its items, bindings, tables and columns linked to their parents. */
	public Universe getUniverse(ResourceID id, boolean latest, boolean forEdit) {
		Universe universe = RepositoryFolder.load(id.getIdentifier(), ".unx.xml", Universe.class);
		universe.relink();
		return universe;
	}
}
