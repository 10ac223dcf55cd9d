/*
 * Turns an ISetUpdate into one XML element on a caller's writer, using the XmlPull serializer API.
 * serializeSetUpdate walks the update in a fixed order, writing the set's attributes first and
 * then the step and history children. Each value goes through attribute, which skips nulls and
 * formats dates. All instances share one lazily built factory behind a synchronized getter, and
 * each call takes its own serializer from it.
 */
package com.torvevia.sets.services.metadata.xml;

import com.torvevia.sets.services.metadata.IHistoryUpdate;
import com.torvevia.sets.services.metadata.ISetUpdate;
import com.torvevia.sets.services.metadata.IStepUpdate;

import java.io.Writer;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a set update as a SET_UPDATE element (no XML declaration, so it can be embedded in a response):
 * the set's attributes, one STEP_UPDATE per step and one HISTORY_UPDATE per history entry. Dates are
 * ISO-8601 instants in UTC.
 */
public class XMLSetUpdateSerializer implements ISetUpdateSerializer {

	public static final String NAME_SPACE = "";
	public static final String SET_UPDATE = "SET_UPDATE";
	public static final String STEP_UPDATE = "STEP_UPDATE";
	public static final String HISTORY_UPDATE = "HISTORY_UPDATE";

	private static XmlPullParserFactory factory = null;

	/**
	 * Instances are obtained through this method, since the constructor is protected.
	 */
	public static XMLSetUpdateSerializer createXMLSetUpdateSerializer() {
		return new XMLSetUpdateSerializer();
	}

	protected XMLSetUpdateSerializer() {
	}

	@Override
	public void serializeSetUpdate(ISetUpdate setUpdate, Writer writer) throws Exception {
		// A new serializer per call, so concurrent calls never share output state; only the
		// factory is shared.
		XmlSerializer serializer = getFactory().newSerializer();
		// The writer stays the caller's, and this method never closes it.
		serializer.setOutput(writer);
		serializer.startTag(NAME_SPACE, SET_UPDATE);
		// XmlPull accepts attributes only right after startTag, so every set attribute has to be
		// written before the first STEP_UPDATE child is started.
		attribute(serializer, "UUID", setUpdate.getUuid());
		attribute(serializer, "NAME", setUpdate.getSetName());
		attribute(serializer, "PATH", setUpdate.getSetPath());
		attribute(serializer, "MEMBERSHIP_TABLE", setUpdate.getMembershipTableName());
		// Counts and periods arrive as boxed primitives, which are never null, so they are always
		// written, e.g. COUNT="9".
		attribute(serializer, "COUNT", setUpdate.getCount());
		attribute(serializer, "NO_OF_REBUILDS", setUpdate.getNoOfRebuilds());
		attribute(serializer, "LAST_REFRESH_DATE", setUpdate.getLastRefreshDate());
		attribute(serializer, "LAST_REFRESH_PERIOD", setUpdate.getLastRefreshedPeriodSeq());
		// Children follow the map's own iteration order, which for SetUpdate is insertion order;
		// an empty map writes no STEP_UPDATE.
		for (IStepUpdate stepUpdate : setUpdate.getStepUpdates().values()) {
			serializer.startTag(NAME_SPACE, STEP_UPDATE);
			attribute(serializer, "UUID", stepUpdate.getUuid());
			attribute(serializer, "COUNT", stepUpdate.getCount());
			attribute(serializer, "LAST_REFRESH_DATE", stepUpdate.getLastRefreshDate());
			serializer.endTag(NAME_SPACE, STEP_UPDATE);
		}
		for (IHistoryUpdate historyUpdate : setUpdate.getHistoryUpdates()) {
			serializer.startTag(NAME_SPACE, HISTORY_UPDATE);
			attribute(serializer, "PERIOD_SEQ", historyUpdate.getPeriodSeq());
			attribute(serializer, "MEMBERS", historyUpdate.getMembers());
			attribute(serializer, "JOINERS", historyUpdate.getJoiners());
			attribute(serializer, "LEAVERS", historyUpdate.getLeaver());
			attribute(serializer, "DELETED", historyUpdate.getDeleted());
			attribute(serializer, "TOTAL", historyUpdate.getTotal());
			attribute(serializer, "START_TIME", historyUpdate.getStartTime());
			attribute(serializer, "END_TIME", historyUpdate.getEndtime());
			serializer.endTag(NAME_SPACE, HISTORY_UPDATE);
		}
		serializer.endTag(NAME_SPACE, SET_UPDATE);
		// endDocument closes any tag still open and flushes the output to the writer.
		serializer.endDocument();
	}

	/**
	 * Writes a non-null value as an attribute; dates as ISO-8601 instants.
	 */
	private static void attribute(XmlSerializer serializer, String name, Object value) throws Exception {
		// A null value writes no attribute at all. A Date becomes its UTC instant text, e.g. new
		// Date(0) gives 1970-01-01T00:00:00Z, and any other value goes through String.valueOf.
		if (value != null) {
			serializer.attribute(NAME_SPACE, name, value instanceof Date ? ((Date) value).toInstant().toString() : String.valueOf(value));
		}
	}

	/**
	 * Synchronized so that two first calls cannot both build a factory. The class names come from
	 * the system property named by PROPERTY_NAME, read only on the first call, and namespace
	 * awareness is set once, before any serializer is made.
	 */
	private static synchronized XmlPullParserFactory getFactory() throws Exception {
		if (factory == null) {
			factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setNamespaceAware(true);
		}
		return factory;
	}
}
