/* Stand-in for the sets metadata model: the root folder of a container's sets tree (its container is the segmentation). */

package com.torvevia.mds.sets.businessset;

public class SetRootFolder extends SetFolder {
}
