/* Stand-in for the sets metadata model: base of the details a step holds. */

package com.torvevia.mds.sets.businessset;

public abstract class StepDetails {

}
