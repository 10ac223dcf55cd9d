package com.torvevia.sets.rebuildservice.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads option values from system properties.
 */
public final class OptionsHelper {

	private OptionsHelper() {
	}

	/**
	 * Sets each public static field of the class from the system property
	 * <code>prefix.fieldName</code> when that property is set. Boolean fields are supported.
	 */
	public static void initialize(String prefix, Class<?> optionsClass) {
		for (Field field : optionsClass.getFields()) {
			int modifiers = field.getModifiers();
			String value = System.getProperty(prefix + "." + field.getName());
			if (value == null || !Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			try {
				Class<?> type = field.getType();
				if (type == boolean.class || type == Boolean.class) {
					field.set(null, Boolean.valueOf(value.trim()));
				} else {
					throw new IllegalArgumentException("Unsupported option type " + type.getName() + " of " + field.getName());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
