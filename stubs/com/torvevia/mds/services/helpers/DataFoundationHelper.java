/* Stand-in for the metadata services' data foundation helper: the Java class of a connection server Java type. */

package com.torvevia.mds.services.helpers;

import com.torvevia.connectionserver.JAVAType;
import java.math.BigDecimal;
import java.util.Date;

public final class DataFoundationHelper {
	private DataFoundationHelper() {}

	public static Class<?> getClassFromJavaType(JAVAType type) {
		if (type == null) return Object.class;
		switch (type) {
		case JAVA_String: return String.class;
		case JAVA_Int: return Integer.class;
		case JAVA_Double: return Double.class;
		case JAVA_BigDecimal: return BigDecimal.class;
		case JAVA_Date: return Date.class;
		case JAVA_Boolean: return Boolean.class;
		default: return Object.class;
		}
	}
}
