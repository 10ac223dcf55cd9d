/* Stand-in for the platform's set container provider: loads a container from <id>.sets.xml of the repository folder. */

package com.torvevia.mds.consumption;

import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.repository.SetsVersion;
import com.torvevia.mds.sets.BusinessSegmentation;

public class SetsProviderService {
	/** Loads the container (a new instance on every call), its sets tree linked to its parents. */
	public BusinessSegmentation getBusinessSegmentation(ResourceID id, boolean latest) {
		BusinessSegmentation segmentation = RepositoryFolder.load(id.getIdentifier(), ".sets.xml", BusinessSegmentation.class);
		segmentation.relink();
		return segmentation;
	}

	/** The sets revision that the container file holds now (its synchro info; 0 when not written). */
	public SetsVersion getSetsVersion(ResourceID id) {
		BusinessSegmentation segmentation = RepositoryFolder.load(id.getIdentifier(), ".sets.xml", BusinessSegmentation.class);
		return new SetsVersion(segmentation.getSynchroInfo().getSetsRevision());
	}
}
