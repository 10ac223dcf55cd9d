/* Stand-in for the metadata services' universe helper: business items by identifier or by path, item paths, and the
   primary key attribute of a business object. */

package com.torvevia.mds.services.helpers;

import com.torvevia.mds.universe.Universe;
import com.torvevia.mds.universe.business.Attribute;
import com.torvevia.mds.universe.business.BusinessItem;
import com.torvevia.mds.universe.business.BusinessObject;
import com.torvevia.mds.universe.business.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UniverseHelper {
	public static final char PATH_SEPARATOR = '\\';
	public static final char PATH_ESCAPE = '\u00a7';

	private UniverseHelper() {}

	public static BusinessItem getBusinessItemByIdentifier(Universe universe, String identifier) {
		return universe.getBusinessItemFromIdentifier(identifier);
	}

	/** The item whose path (see getPath) is the given one, null when there is none. */
	public static BusinessItem getBusinessItemByPath(Universe universe, String path) {
		if (path == null) return null;
		for (BusinessItem item : universe.collectBusinessItems())
			if (path.equals(getPath(item))) return item;
		return null;
	}

	/** The names from the top folder (below the root) down to the item, e.g. Customer\Country (the item must be linked). */
	public static String getPath(BusinessItem item) {
		List<String> names = new ArrayList<>();
		for (BusinessItem node = item; node != null && node.getParent() != null; node = node.getParent()) names.add(node.getName());
		Collections.reverse(names);
		return PathHelper.createPath(PATH_SEPARATOR, PATH_ESCAPE, names.toArray(new String[0]));
	}

	/**
	 * The primary key attribute of a business object: a key attribute itself; for a dimension, its key attribute; for
	 * another attribute, the key of its dimension; null otherwise.
	 */
	public static Attribute getPrimaryKey(BusinessObject object) {
		if (object instanceof Attribute) {
			Attribute attribute = (Attribute) object;
			return attribute.isPrimaryKey() ? attribute : getPrimaryKey(attribute.getDimension());
		}
		if (object instanceof Dimension)
			for (Attribute attribute : ((Dimension) object).getAttributes())
				if (attribute.isPrimaryKey()) return attribute;
		return null;
	}
}
