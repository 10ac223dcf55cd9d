/* Stand-in for the semantic layer's data foundation join: an SQL expression between two tables' columns
   (e.g. CUSTOMER.ID = ORDERS.CUSTOMER_ID) and those two tables. */

package com.torvevia.mds.datafoundation;

public class Join {
	private String expression;
	private Table leftTable;
	private Table rightTable;

	public String getExpression() { return expression; }
	public void setExpression(String expression) { this.expression = expression; }
	public Table getLeftTable() { return leftTable; }
	public void setLeftTable(Table leftTable) { this.leftTable = leftTable; }
	public Table getRightTable() { return rightTable; }
	public void setRightTable(Table rightTable) { this.rightTable = rightTable; }
}
