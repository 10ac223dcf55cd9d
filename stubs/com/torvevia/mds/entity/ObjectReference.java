/* Stand-in for the sets metadata model: reference to a repository object or universe item (identifier, path). */

package com.torvevia.mds.entity;

public class ObjectReference {
	private String identifier;
	private String path;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
}
