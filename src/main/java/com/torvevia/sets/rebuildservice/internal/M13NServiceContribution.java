/*
 * Offers M13NService to the session framework as a managed service named SetRebuildService, of
 * type ISetRebuildService, for any scheme. The plugin XML is built once in the static initializer
 * from the two class names, and register hands the single private instance to SessionContribution.
 */
package com.torvevia.sets.rebuildservice.internal;

import com.torvevia.dsl.commons.platform.PlatformContribution;
import com.torvevia.dsl.framework.session.SessionContribution;
import com.torvevia.sets.rebuildservice.ISetRebuildService;
import com.torvevia.sets.rebuildservice.m13n.M13NService;

public final class M13NServiceContribution implements PlatformContribution
{
    private M13NServiceContribution()
    {
        super();
    }

    /**
     * Returns the same prebuilt string on each call.
     */
    public String getContributionDefinition()
    {
        return XML_CONTRIBUTION;
    }

    private static final String XML_CONTRIBUTION;// NOPMD

    /**
     * Runs once at class load; the class names come from Class.getName, so renaming either class
     * changes the XML along with it.
     */
    static
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("<plugin>");
        builder.append("  <extension point=\"com.torvevia.dsl.framework.managedService\">");
        builder.append("    <managedService ");
        builder.append("        description=\"Implemenation of the M13NService\"");
        builder.append("         serviceClass=\"").append(M13NService.class.getName()).append("\"");
        builder.append("         name=\"SetRebuildService\"");
        builder.append("         scheme=\"*\"");
        builder.append("         type=\"").append(ISetRebuildService.class.getName()).append("\">");
        builder.append("    </managedService>");
        builder.append("  </extension>  ");
        builder.append("</plugin>");
        XML_CONTRIBUTION = builder.toString();
    }

    private static final M13NServiceContribution SINGLETON = new M13NServiceContribution(); // NOPMD

    public static void register()
    {
        SessionContribution.addContribution(SINGLETON);
    }
}
