/* Stand-in for the query technique checked exception. */
package com.torvevia.semanticlayer.qt;

public class QTException extends Exception {
	private static final long serialVersionUID = 1L;

	public QTException(String message) {
		super(message);
	}
}
