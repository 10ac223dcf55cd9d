/* Stand-in for the tools commons status whose message comes from a resource bundle key, formatted with the arguments. */
package com.sap.tools.commons.status;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Status extends SimpleStatus {

	public Status(Severity severity, Throwable exception, String bundleName, ClassLoader loader, String key, Object... arguments) {
		super(severity, exception, format(bundleName, loader, key, arguments));
	}

	private static String format(String bundleName, ClassLoader loader, String key, Object... arguments) {
		Locale locale = Locale.getDefault();
		String pattern = ResourceBundle.getBundle(bundleName, locale, loader).getString(key);
		MessageFormat format = new MessageFormat(pattern, locale);
		return format.format(arguments == null ? new Object[0] : arguments);
	}
}
