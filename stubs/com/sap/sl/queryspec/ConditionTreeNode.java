/* Stand-in for the query technique condition tree node: an operator node with children or a data node with a condition. */
package com.sap.sl.queryspec;

import java.util.ArrayList;
import java.util.List;

public abstract class ConditionTreeNode {
	private List<ConditionTreeNode> children;
	private Condition condition;

	public List<ConditionTreeNode> getChildren() {
		if (children == null)
			children = new ArrayList<>();
		return children;
	}

	public void setChildren(List<ConditionTreeNode> children) {
		this.children = children;
	}

	public Condition getCondition() {
		return condition;
	}

	/** A condition belongs to one node: setting it here takes it from the node that held it. */
	public void setCondition(Condition condition) {
		if (condition != null && condition.owner != null && condition.owner != this)
			condition.owner.condition = null;
		if (this.condition != null)
			this.condition.owner = null;
		this.condition = condition;
		if (condition != null)
			condition.owner = this;
	}
}
