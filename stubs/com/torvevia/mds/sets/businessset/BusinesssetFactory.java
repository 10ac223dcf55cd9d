/* Stand-in for the sets metadata model factory. */

package com.torvevia.mds.sets.businessset;

public class BusinesssetFactory {
	public static final BusinesssetFactory eINSTANCE = new BusinesssetFactory();

	public BusinessSetHistory createBusinessSetHistory() { return new BusinessSetHistory(); }
}
