/* Stand-in for the sets metadata model: synchronization info of a container. */

package com.torvevia.mds.sets;

public class SynchroInfo {
	private long setsRevision;

	public long getSetsRevision() { return setsRevision; }
	public void setSetsRevision(long setsRevision) { this.setsRevision = setsRevision; }
}
