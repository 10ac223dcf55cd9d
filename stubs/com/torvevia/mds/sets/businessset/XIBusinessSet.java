/* Stand-in for the sets metadata model: a set imported from an older release, whose membership cannot be modified. */

package com.torvevia.mds.sets.businessset;

public class XIBusinessSet extends BusinessSet {
}
