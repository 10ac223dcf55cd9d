/*
 * Turns a business set into an XML string by walking its bean properties through reflection, and
 * builds a new object graph back from such a string. serialize and deserialize share one lazily
 * created pull-parser factory. writeObject and readObject recurse through nested objects:
 * getProperties decides which properties persist, isSimple decides which become text, and toText
 * and fromText convert that text both ways. The override sections between the two markers are cut
 * from the finished text on writing unless they are kept, and from the input on reading unless
 * testing.
 */
package com.torvevia.sets.services;

import com.torvevia.mds.sets.businessset.BusinessSet;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a set with its steps and step details as XML and reads it back. Every persisted model property
 * (getter and setter, or a list getter) is written:
 * 
 * <pre>
 * &lt;BUSINESS_SET VERSION="1"&gt;
 *   &lt;OBJECT CLASS="model class"&gt;
 *     &lt;PROPERTY NAME="description"&gt;readable text&lt;/PROPERTY&gt;
 *     &lt;PROPERTY NAME="steps"&gt;&lt;OBJECT CLASS="..."&gt;...&lt;/OBJECT&gt;...&lt;/PROPERTY&gt;
 *     &lt;PROPERTY NAME="names"&gt;&lt;VALUE CLASS="java.lang.String"&gt;a&lt;/VALUE&gt;&lt;/PROPERTY&gt;
 *   &lt;/OBJECT&gt;
 * &lt;/BUSINESS_SET&gt;
 * </pre>
 * 
 * Simple values are text (dates as ISO-8601 instants, enums by name); null properties are left out. The
 * current date override of the description is kept only when asked.
 */
class SetXMLSerializer {

	private static final String NAME_SPACE = "";
	private static final String BUSINESS_SET = "BUSINESS_SET", OBJECT = "OBJECT", PROPERTY = "PROPERTY", VALUE = "VALUE", CLASS = "CLASS",
			NAME = "NAME", VERSION = "VERSION";
	/**
	 * modelClass instantiates only classes whose name starts with this prefix.
	 */
	private static final String MODEL_PACKAGE = "com.torvevia.mds.";
	private static final String OVERRIDE_START = "*|#**OVERRIDE_CURRENT_DATE**#|*", OVERRIDE_END = "*|#**END_OVERRIDE**#|*";

	/**
	 * Created on first use by getFactory and shared by all calls and instances afterwards.
	 */
	private static XmlPullParserFactory factory;

	String serialize(BusinessSet set, boolean overrideCurrentDate) throws SetServiceException {
		try {
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = getFactory().newSerializer();
			serializer.setOutput(writer);
			serializer.startTag(NAME_SPACE, BUSINESS_SET);
			serializer.attribute(NAME_SPACE, VERSION, "1");
			// The path is identity-based, so two equal but distinct objects are both written. Only
			// exact back-links to an ancestor are skipped.
			writeObject(serializer, set, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
			serializer.endTag(NAME_SPACE, BUSINESS_SET);
			serializer.endDocument();
			String xml = writer.toString();
			// The sections are cut from the finished text. Both markers and everything between
			// them go.
			return overrideCurrentDate ? xml : removeOverride(xml);
		}
		catch (Exception e) {
			throw new SetServiceException("Serializing set " + set.getBusinessName() + " failed: " + e.getMessage(), e);
		}
	}

	BusinessSet deserialize(String xml, boolean isTesting) throws SetServiceException {
		try {
			XmlPullParser parser = getFactory().newPullParser();
			parser.setInput(new StringReader(isTesting ? xml : removeOverride(xml)));
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, NAME_SPACE, BUSINESS_SET);
			parser.nextTag();
			Object set = readObject(parser);
			if (!(set instanceof BusinessSet)) {
				throw new SetServiceException("The document holds no business set");
			}
			return (BusinessSet) set;
		}
		catch (SetServiceException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SetServiceException("Deserializing a set failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes an OBJECT element; the path guards against links back to an enclosing object.
	 */
	private void writeObject(XmlSerializer serializer, Object object, Set<Object> path) throws Exception {
		// The object stays on the path only while its own properties are written. The same object
		// reached later through a sibling is written again, and reading then yields separate
		// copies.
		path.add(object);
		serializer.startTag(NAME_SPACE, OBJECT);
		serializer.attribute(NAME_SPACE, CLASS, object.getClass().getName());
		for (PropertyDescriptor property : getProperties(object.getClass())) {
			Object value = property.getReadMethod().invoke(object);
			// Null values are left out, so on reading the property keeps whatever the no-argument
			// constructor gave it. A value that is an enclosing object is dropped, which cuts
			// parent links.
			if (value == null || path.contains(value)) {
				continue;
			}
			serializer.startTag(NAME_SPACE, PROPERTY);
			serializer.attribute(NAME_SPACE, NAME, property.getName());
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					if (item == null) {
						continue;
					}
					// Simple list items get a VALUE element with their class name, because the
					// list's element type cannot be read from the getter. Object items use their
					// own OBJECT element.
					if (isSimple(item.getClass())) {
						serializer.startTag(NAME_SPACE, VALUE);
						serializer.attribute(NAME_SPACE, CLASS, item.getClass().getName());
						serializer.text(toText(item));
						serializer.endTag(NAME_SPACE, VALUE);
					}
					else if (!path.contains(item)) {
						writeObject(serializer, item, path);
					}
				}
			}
			else if (isSimple(value.getClass())) {
				// A simple single value is the bare text of PROPERTY. readObject converts it by
				// the property's declared type.
				serializer.text(toText(value));
			}
			else {
				writeObject(serializer, value, path);
			}
			serializer.endTag(NAME_SPACE, PROPERTY);
		}
		serializer.endTag(NAME_SPACE, OBJECT);
		// Removing the object on the way out keeps the path equal to the current chain of
		// ancestors.
		path.remove(object);
	}

	/**
	 * Reads the OBJECT element at the parser into a new instance of its class; leaves the parser on its end tag.
	 */
	@SuppressWarnings("unchecked")
	private Object readObject(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, NAME_SPACE, OBJECT);
		Class<?> type = modelClass(parser.getAttributeValue(NAME_SPACE, CLASS));
		// Every model class written must have an accessible no-argument constructor, or reading
		// fails here.
		Object object = type.getDeclaredConstructor().newInstance();
		Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor property : getProperties(type)) {
			properties.put(property.getName(), property);
		}
		// Each loop turn consumes one PROPERTY element. The loop ends when nextTag reaches the
		// OBJECT end tag, which leaves the parser where the caller expects it.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			parser.require(XmlPullParser.START_TAG, NAME_SPACE, PROPERTY);
			PropertyDescriptor property = properties.get(parser.getAttributeValue(NAME_SPACE, NAME));
			if (property == null) {
				// A property name that the class no longer has as a persisted property makes the
				// whole document fail instead of being skipped.
				throw new SetServiceException("Unknown property " + parser.getAttributeValue(NAME_SPACE, NAME) + " of " + type.getName());
			}
			if (List.class.isAssignableFrom(property.getPropertyType())) {
				// The items are collected first and then added to the list returned by the getter.
				// That list must be non-null and modifiable, since no setter is used.
				List<Object> items = new ArrayList<Object>();
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (VALUE.equals(parser.getName())) {
						// The class is loaded without running its static initializers. It is
						// rejected unless it is a simple type before its text is converted.
						Class<?> itemType = Class.forName(parser.getAttributeValue(NAME_SPACE, CLASS), false, SetXMLSerializer.class.getClassLoader());
						if (!isSimple(itemType)) {
							throw new SetServiceException("A value of " + itemType.getName() + " is not a simple value");
						}
						items.add(fromText(itemType, parser.nextText()));
					}
					else {
						items.add(readObject(parser));
					}
				}
				((List<Object>) property.getReadMethod().invoke(object)).addAll(items);
			}
			else if (isSimple(property.getPropertyType())) {
				// nextText reads the element's text and leaves the parser on the PROPERTY end tag.
				property.getWriteMethod().invoke(object, fromText(property.getPropertyType(), parser.nextText()));
			}
			else {
				// This moves from the PROPERTY start to the nested OBJECT start. readObject stops
				// on the OBJECT end tag, and the second nextTag then reaches the PROPERTY end tag.
				parser.nextTag();
				property.getWriteMethod().invoke(object, readObject(parser));
				parser.nextTag();
			}
		}
		return object;
	}

	/**
	 * The class of an OBJECT element: only metadata model classes are created.
	 */
	private static Class<?> modelClass(String name) throws Exception {
		if (name == null || !name.startsWith(MODEL_PACKAGE)) {
			throw new SetServiceException("The class " + name + " is no metadata model class");
		}
		// The class is loaded and initialized only after the prefix check has passed.
		return Class.forName(name);
	}

	/**
	 * The persisted properties of a model class: a list getter, or a getter with a setter.
	 */
	private static List<PropertyDescriptor> getProperties(Class<?> type) throws Exception {
		// Stopping at Object.class leaves out getClass.
		BeanInfo info = Introspector.getBeanInfo(type, Object.class);
		List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor property : info.getPropertyDescriptors()) {
			// Getters declared by classes in the org.eclipse. packages are never persisted, nor
			// are write-only properties.
			if (property.getReadMethod() == null || property.getReadMethod().getDeclaringClass().getName().startsWith("org.eclipse.")) {
				continue;
			}
			// A list property needs no setter, because readObject fills the list in place. Any
			// other property needs both a getter and a setter.
			if (List.class.isAssignableFrom(property.getPropertyType()) || property.getWriteMethod() != null) {
				properties.add(property);
			}
		}
		return properties;
	}

	private static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
				|| type == Character.class || Date.class.isAssignableFrom(type);
	}

	private static String toText(Object value) {
		if (value instanceof Date) {
			// For example, a Date at epoch 0 is written as 1970-01-01T00:00:00Z. Writing in UTC
			// with millisecond precision lets fromText rebuild the same instant.
			return ((Date) value).toInstant().toString();
		}
		// Enums are written by name, matching Enum.valueOf in fromText. Other simple values use
		// toString.
		return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromText(Class<?> type, String text) {
		if (type == String.class) {
			return text;
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class<Enum>) type, text);
		}
		if (Date.class.isAssignableFrom(type)) {
			return new Date(Instant.parse(text).toEpochMilli());
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		}
		return Boolean.valueOf(text);
	}

	/**
	 * Removes the current date override sections of the document's texts.
	 */
	private static String removeOverride(String xml) {
		// Given text "a" S "x" E "b", where S and E are the start and end markers, the result is
		// "ab". A start marker with no end marker after it stops the loop and is kept with the
		// rest of the text.
		int start = xml.indexOf(OVERRIDE_START);
		while (start >= 0) {
			int end = xml.indexOf(OVERRIDE_END, start);
			if (end < 0) {
				break;
			}
			xml = xml.substring(0, start) + xml.substring(end + OVERRIDE_END.length());
			// The search restarts from the beginning of the shortened string, so sections that
			// followed the removed one are still found.
			start = xml.indexOf(OVERRIDE_START);
		}
		return xml;
	}

	private static synchronized XmlPullParserFactory getFactory() throws Exception {
		if (factory == null) {
			// The factory class is taken from the standard pull-parser system property when set.
			// With namespace awareness on, tags are matched on local name and the empty namespace.
			factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
			factory.setNamespaceAware(true);
		}
		return factory;
	}
}
