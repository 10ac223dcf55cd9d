/* Stand-in for the query technique data node: a leaf of the condition tree holding one condition. */
package com.sap.sl.queryspec;

public class ConditionDataNode extends ConditionTreeNode {
}
