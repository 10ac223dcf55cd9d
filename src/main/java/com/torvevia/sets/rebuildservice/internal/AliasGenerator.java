/*
 * Hands out aliases T_1, T_2, T_3 and so on from a per-instance counter that starts at 1; reset
 * makes the next alias T_1 again.
 */
package com.torvevia.sets.rebuildservice.internal;

public class AliasGenerator
{

    /**
     * Default constructor.
     */
    public AliasGenerator()
    {
        super();
    }

    public String getAlias()
    {
        StringBuffer aliasBuf = new StringBuffer();
        aliasBuf.append("T_");
        aliasBuf.append(index);
        index++;
        return aliasBuf.toString();
    }

    public void reset()
    {
        index = 1;
    }

    private int index = 1;

}
