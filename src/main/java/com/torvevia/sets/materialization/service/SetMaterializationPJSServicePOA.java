package com.torvevia.sets.materialization.service;

import com.crystaldecisions.thirdparty.org.omg.CORBA.BAD_OPERATION;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InvokeHandler;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.OutputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ResponseHandler;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.POA;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.Servant;

//--REMOVE-FROM-J2EE-START
/**
 * Skeleton of SetMaterializationPJSService: the servant side of the stub, reading each request from the
 * ORB and writing the reply.
 */
public abstract class SetMaterializationPJSServicePOA extends Servant implements InvokeHandler, SetMaterializationPJSServiceOperations
{
    private static final String _ob_ids_[] = { SetMaterializationPJSServiceHelper.id() };

    /**
     * Activates this servant on the root POA of the given ORB if needed and returns its reference.
     */
    public SetMaterializationPJSService _this(ORB orb)
    {
        return SetMaterializationPJSServiceHelper.narrow(super._this_object(orb));
    }

    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
        return _ob_ids_;
    }

    /**
     * Reads the arguments of the named operation, calls it and writes its result as the reply;
     * an operation this interface does not have raises BAD_OPERATION.
     */
    public OutputStream _invoke(String opName, InputStream in, ResponseHandler handler)
    {
        if ("ServiceRequest".equals(opName))
        {
            String requestAsXML = in.read_wstring();
            String _result = ServiceRequest(requestAsXML);
            OutputStream out = handler.createReply();
            out.write_wstring(_result);
            return out;
        }
        throw new BAD_OPERATION(opName);
    }
} // class SetMaterializationPJSServicePOA
//--REMOVE-FROM-J2EE-END
