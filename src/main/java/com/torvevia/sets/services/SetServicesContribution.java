/*
 * Builds a plugin XML once, when the class loads, that declares SetServices as a managed service
 * of type ISetServices for any scheme. register() hands the single instance to
 * SessionContribution.
 */
package com.torvevia.sets.services;

import com.torvevia.dsl.commons.platform.PlatformContribution;
import com.torvevia.dsl.framework.session.SessionContribution;

/**
 * Contributes SetServices as the managed service of type ISetServices; register() once per process.
 */
public final class SetServicesContribution implements PlatformContribution
{
    /**
     * Private, so SINGLETON is the only instance.
     */
    private SetServicesContribution()
    {
        super();
    }

    public String getContributionDefinition()
    {
        return XML_CONTRIBUTION;
    }

    private static final String XML_CONTRIBUTION;// NOPMD

    static
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("<plugin>");
        builder.append("  <extension point=\"com.torvevia.dsl.framework.managedService\">");
        builder.append("    <managedService ");
        builder.append("        description=\"Implementation of the SetServices\"");
        // The class names are taken from the class literals, so the XML follows SetServices and
        // ISetServices if either is renamed or moved.
        builder.append("         serviceClass=\"").append(SetServices.class.getName()).append("\"");
        builder.append("         name=\"SetServices\"");
        builder.append("         scheme=\"*\"");
        builder.append("         type=\"").append(ISetServices.class.getName()).append("\">");
        builder.append("    </managedService>");
        builder.append("  </extension>  ");
        builder.append("</plugin>");
        XML_CONTRIBUTION = builder.toString();
    }

    /**
     * This is declared after the static block, so XML_CONTRIBUTION is already set when the
     * instance is created. getContributionDefinition returns that same string on every call.
     */
    private static final SetServicesContribution SINGLETON = new SetServicesContribution(); // NOPMD

    /**
     * Adds the contribution, so that ManagedSession.getService(ISetServices.class) gives a SetServices.
     */
    public static void register()
    {
        SessionContribution.addContribution(SINGLETON);
    }
}
