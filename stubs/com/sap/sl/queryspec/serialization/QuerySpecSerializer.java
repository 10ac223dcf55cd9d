/* Stand-in for the query technique query spec serializer: the java.beans.XMLEncoder form of the stand-in model. */
package com.sap.sl.queryspec.serialization;

import com.sap.sl.queryspec.QuerySpec;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class QuerySpecSerializer {
	private QuerySpecSerializer() {
	}

	/** The spec held by an XMLEncoder document. */
	public static QuerySpec fromXML(String xml) {
		QuerySpec spec = (QuerySpec) read(xml);
		spec.relink();
		return spec;
	}

	/** A deep copy of a model object. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(out, "UTF-8", true, 0)) {
			encoder.setExceptionListener(e -> {
				throw new IllegalStateException(e);
			});
			encoder.writeObject(object);
		}
		return (T) read(out.toString(StandardCharsets.UTF_8));
	}

	private static Object read(String xml) {
		try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null, e -> {
			throw new IllegalArgumentException("Invalid query spec XML", e);
		}, QuerySpec.class.getClassLoader())) {
			return decoder.readObject();
		}
	}
}
