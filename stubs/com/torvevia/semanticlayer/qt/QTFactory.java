/* Stand-in for the query technique factory. */
package com.torvevia.semanticlayer.qt;

public final class QTFactory {
	private QTFactory() {
	}

	public static QT newQTInstance() {
		return new QT();
	}
}
