/* Stand-in for the DSL platform's contribution: an XML plugin definition that declares extensions. */
package com.torvevia.dsl.commons.platform;

public interface PlatformContribution {
	String getContributionDefinition();
}
