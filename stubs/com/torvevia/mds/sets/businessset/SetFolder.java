/* Stand-in for the sets metadata model: a folder of the sets tree; its children list links each added node to it. */

package com.torvevia.mds.sets.businessset;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class SetFolder extends SetNode {
	private Children children;

	public List<SetNode> getChildren() { if (children == null) children = new Children(this); return children; }
	public void setChildren(List<SetNode> nodes) {
		if (nodes == children) return;
		getChildren().clear();
		getChildren().addAll(nodes);
	}

	/** Links every node below this folder to its folder again (after XMLDecoder or any direct change). */
	public void relink() {
		for (SetNode node : getChildren()) {
			node.eSetContainer(this);
			if (node instanceof SetFolder) ((SetFolder) node).relink();
		}
	}

	/** Adds the sets below this folder, depth first, to the list. */
	public void collectSets(List<BusinessSet> sets) {
		for (SetNode node : getChildren()) {
			if (node instanceof BusinessSet) sets.add((BusinessSet) node);
			else if (node instanceof SetFolder) ((SetFolder) node).collectSets(sets);
		}
	}

	/** The children of a folder: adding a node makes the folder its container, removing it clears it. */
	public static class Children extends AbstractList<SetNode> {
		private final List<SetNode> nodes = new ArrayList<>();
		private final SetFolder folder;

		Children(SetFolder folder) { this.folder = folder; }

		@Override public SetNode get(int index) { return nodes.get(index); }
		@Override public int size() { return nodes.size(); }
		@Override public void add(int index, SetNode node) { nodes.add(index, node); node.eSetContainer(folder); }
		@Override public SetNode remove(int index) {
			SetNode old = nodes.remove(index);
			old.eSetContainer(null);
			return old;
		}
	}
}
