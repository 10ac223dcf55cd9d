/* Stand-in for the metadata services' path helper: joins node names into a path; a separator or escape character
   inside a name is preceded by the escape character. */

package com.torvevia.mds.services.helpers;

public final class PathHelper {
	private PathHelper() {}

	public static String createPath(char separator, char escape, String... nodes) {
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < nodes.length; i++) {
			if (i > 0) path.append(separator);
			String node = nodes[i] == null ? "" : nodes[i];
			for (char c : node.toCharArray()) {
				if (c == separator || c == escape) path.append(escape);
				path.append(c);
			}
		}
		return path.toString();
	}
}
