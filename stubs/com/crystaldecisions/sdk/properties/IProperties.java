/* Stand-in for the enterprise SDK's property bag of an info object, keyed by PropertyIDs. */
package com.crystaldecisions.sdk.properties;

import java.util.Map;

public interface IProperties extends Map<Integer, Object> {
	void add(Integer id, Object value, int flags);
}
