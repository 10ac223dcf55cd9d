/* Stand-in for the repository consumer: gives the universe that a URI "repository:<id>" names (file <id>.unx.xml). */

package com.torvevia.mds.consumption;

import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.universe.Universe;
import java.net.URI;

public class RepositoryConsumer {
	public static final String SCHEME = "repository";

	public Object getResource(URI uri, Class<?> type) {
		if (!SCHEME.equals(uri.getScheme()) || uri.getSchemeSpecificPart() == null || uri.getSchemeSpecificPart().isEmpty())
			throw new IllegalArgumentException("Not a repository URI (repository:<id>): " + uri);
		if (type != Universe.class) throw new IllegalArgumentException("Unsupported resource type " + type.getName());
		return new UniverseProviderService().getUniverse(ResourceID.create(uri.getSchemeSpecificPart()), true, false);
	}
}
