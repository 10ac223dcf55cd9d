/* Stand-in for the sets metadata model: yes/no condition of a visual data object. */

package com.torvevia.mds.sets.businessset;

public abstract class VisualDataYesNo {

}
