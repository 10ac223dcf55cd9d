/* Stand-in for the connection server's locale descriptor: the date and timestamp patterns a job uses to give dates as text. */
package com.torvevia.connectionserver;

public class LocaleDescriptor {
	private String dateFormat;
	private String timeStampFormat;

	public void DateFormat(String pattern) {
		dateFormat = pattern;
	}

	public void TimeStampFormat(String pattern) {
		timeStampFormat = pattern;
	}

	String getDateFormat() {
		return dateFormat;
	}

	String getTimeStampFormat() {
		return timeStampFormat;
	}
}
