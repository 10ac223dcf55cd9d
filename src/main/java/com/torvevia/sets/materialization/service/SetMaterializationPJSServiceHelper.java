/*
 * Moves service references to and from CORBA streams and Any values, and turns plain CORBA objects
 * into the typed interface. read and narrow fall back to wrapping the object's delegate in a new
 * stub when a direct cast fails; type builds one shared type code from id.
 */
package com.torvevia.sets.materialization.service;

import com.crystaldecisions.thirdparty.org.omg.CORBA.Any;
import com.crystaldecisions.thirdparty.org.omg.CORBA.BAD_OPERATION;
import com.crystaldecisions.thirdparty.org.omg.CORBA.BAD_PARAM;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.crystaldecisions.thirdparty.org.omg.CORBA.TypeCode;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ObjectImpl;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.OutputStream;

//--REMOVE-FROM-J2EE-START
public final class SetMaterializationPJSServiceHelper
{
    public static void insert(Any any, SetMaterializationPJSService val)
    {
        // Writes the reference into a fresh stream, then loads that stream back into the Any
        // tagged with this interface's type code, so extract can later check it.
        OutputStream out = any.create_output_stream();
        SetMaterializationPJSServiceHelper.write(out, val);
        any.read_value(out.create_input_stream(), type());
    }

    public static SetMaterializationPJSService extract(Any any)
    {
        // An Any whose type code is not equivalent to this interface is rejected with
        // BAD_OPERATION instead of being read.
        if (any.type().equivalent(type()))
            return read(any.create_input_stream());
        else
            throw new BAD_OPERATION();
    }

    private static TypeCode typeCode;

    public static TypeCode type()
    {
        // Built on the first call and reused after that.
        if (typeCode == null)
        {
            ORB orb = ORB.init();
            typeCode = orb.create_interface_tc(id(), "SetMaterializationPJSService");
        }
        return typeCode;
    }

    public static String id()
    {
        return "IDL:img.seagatesoftware.com/SetMaterializationPJSService:1.0";
    }

    public static SetMaterializationPJSService read(InputStream in)
    {
        com.crystaldecisions.thirdparty.org.omg.CORBA.Object obj = in.read_Object();
        // A null reference on the stream reads back as null.
        if (obj == null)
            return null;
        try
        {
            return (SetMaterializationPJSService) obj;
        }
        catch (ClassCastException ex)
        {
            // A failed cast means the object is not already a typed proxy, so a new stub takes
            // over its delegate and calls go through that stub.
            ObjectImpl objectImpl = (ObjectImpl) obj;
            _SetMaterializationPJSServiceStub _stub = new _SetMaterializationPJSServiceStub();
            _stub._set_delegate(objectImpl._get_delegate());
            return _stub;
        }
    }

    public static void write(OutputStream out, SetMaterializationPJSService val)
    {
        out.write_Object(val);
    }

    public static SetMaterializationPJSService narrow(com.crystaldecisions.thirdparty.org.omg.CORBA.Object val)
    {
        if (val != null)
        {
            try
            {
                return (SetMaterializationPJSService) val;
            }
            catch (ClassCastException ex)
            {
                // Unlike read, narrow first asks the object whether it supports this interface's
                // id, and throws BAD_PARAM if it does not.
                if (val._is_a(id()))
                {
                    _SetMaterializationPJSServiceStub _stub = new _SetMaterializationPJSServiceStub();
                    ObjectImpl objectImpl = (ObjectImpl) val;
                    _stub._set_delegate(objectImpl._get_delegate());
                    return _stub;
                }
                throw new BAD_PARAM();
            }
        }
        // A null argument narrows to null.
        return null;
    }
} // class SetMaterializationPJSServiceHelper
//--REMOVE-FROM-J2EE-END
