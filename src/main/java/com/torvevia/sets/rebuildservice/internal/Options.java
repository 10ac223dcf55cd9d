/*
 * Process-wide switches that default to false; OptionsHelper is handed the class in the static
 * block, after those defaults are assigned.
 */
package com.torvevia.sets.rebuildservice.internal;

public class Options {
	public static boolean enableSQLFromPJS = false;
	public static boolean enableLocalM13N  = false;
	public static boolean enableStepByStepOnlyM13N  = false;

	static {
		OptionsHelper.initialize("com.torvevia.sets.rebuildservice", Options.class);
	}
}
