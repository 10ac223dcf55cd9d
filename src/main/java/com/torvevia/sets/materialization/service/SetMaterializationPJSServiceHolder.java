/*
 * Holds one service reference as a Streamable, so it can be passed where CORBA expects an out or
 * in-out argument; reading, writing and the type code all go through
 * SetMaterializationPJSServiceHelper.
 */
package com.torvevia.sets.materialization.service;

import com.crystaldecisions.thirdparty.org.omg.CORBA.TypeCode;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.OutputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.Streamable;

//--REMOVE-FROM-J2EE-START
public final class SetMaterializationPJSServiceHolder implements Streamable
{
    /**
     * Null after the no-argument constructor until it is set or filled by _read.
     */
    public SetMaterializationPJSService value;

    public SetMaterializationPJSServiceHolder()
    {
    }

    public SetMaterializationPJSServiceHolder(SetMaterializationPJSService initialValue)
    {
        value = initialValue;
    }

    public void _read(InputStream in)
    {
        value = SetMaterializationPJSServiceHelper.read(in);
    }

    public void _write(OutputStream out)
    {
        SetMaterializationPJSServiceHelper.write(out, value);
    }

    public TypeCode _type()
    {
        return SetMaterializationPJSServiceHelper.type();
    }
} // class SetMaterializationPJSServiceHolder
//--REMOVE-FROM-J2EE-END
