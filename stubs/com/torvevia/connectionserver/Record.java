/* Stand-in for the connection server's record: the fields of one result row, in column order. */
package com.torvevia.connectionserver;

import java.util.ArrayList;

public class Record extends ArrayList<Field> {
	private static final long serialVersionUID = 1L;
}
