package com.torvevia.sets.rebuildservice.helpers;

/**
 * Helper to create the membership name based on the Business Set Name.
 */
public class CMSHelper {
	
	/**
	 * Returns a membership name based on the given business set name.
	 * If the given business set name is null or does not end with ".setmembership",
	 * the string ".setmembership" gets appended to the business set name.
	 * 
	 * @param businessName
	 *            A business set name.
	 * @return a membership file name.
	 */
	public static String getMembershipFileName(String businessName) {
		// The null check comes first so endsWith is never called on null.
		if (null != businessName && businessName.endsWith(".setmembership")) {
			return businessName;
		}

		// "Sales" gives "Sales.setmembership"; null gives "null.setmembership", since
		// StringBuilder appends null as that text.
		return (new StringBuilder()).append(businessName).append(".setmembership").toString();
	}
}
