/* Stand-in for the repository version of a set container. */

package com.torvevia.mds.repository;

public class SetsVersion {
	private final long versionNumber;

	public SetsVersion(long versionNumber) { this.versionNumber = versionNumber; }

	public long getVersionNumber() { return versionNumber; }
}
