/* Stand-in for the repository's CMS query statements. */
package com.torvevia.mds.repository.cms;

public final class Queries {
	/** The DSL.Sets object of a container; %s is the container's CUID. */
	public static final String selectAllSetsAttributes_ForSetsOfCUID = "SELECT * FROM CI_APPOBJECTS WHERE SI_KIND = 'DSL.Sets' AND SI_CUID = '%s'";

	private Queries() {
	}
}
