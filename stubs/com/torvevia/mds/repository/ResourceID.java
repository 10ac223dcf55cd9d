/* Stand-in for the repository resource identifier: the CUID of a repository file. */

package com.torvevia.mds.repository;

public final class ResourceID {
	private final String identifier;

	private ResourceID(String identifier) { this.identifier = identifier; }

	public static ResourceID create(String identifier) {
		if (identifier == null || identifier.isEmpty()) throw new IllegalArgumentException("Empty resource identifier");
		return new ResourceID(identifier);
	}

	public String getIdentifier() { return identifier; }
}
