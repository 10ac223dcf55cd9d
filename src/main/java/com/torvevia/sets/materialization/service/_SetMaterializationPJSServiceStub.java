/*
 * Client proxy for the service: ServiceRequest either sends the XML through the ORB or, when the
 * target is in-process, calls the servant directly. Both branches sit in a loop that starts over
 * when the ORB asks for remarshalling or no servant is available.
 */
package com.torvevia.sets.materialization.service;

import com.crystaldecisions.thirdparty.org.omg.CORBA.UNKNOWN;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ApplicationException;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.InputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ObjectImpl;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.OutputStream;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.RemarshalException;
import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.ServantObject;

//--REMOVE-FROM-J2EE-START
public class _SetMaterializationPJSServiceStub extends ObjectImpl implements SetMaterializationPJSService
{
    private static final String _type_ids[] = { "IDL:img.seagatesoftware.com/SetMaterializationPJSService:1.0" };

    public String[] _ids()
    {
        return _type_ids;
    }

    public final static Class _ob_opsClass = SetMaterializationPJSServiceOperations.class;

    public String ServiceRequest(String requestAsXML)
    {
        while (true)
        {
            if (!_is_local())
            {
                OutputStream _out = null;
                InputStream _in = null;
                try
                {
                    // The request expects a reply; the XML goes out and the result comes back as
                    // wide strings.
                    _out = _request("ServiceRequest", true);
                    _out.write_wstring(requestAsXML);
                    _in = _invoke(_out);
                    String _result = _in.read_wstring();
                    return _result;
                }
                catch (RemarshalException _rm)
                {
                    // The ORB asked for the request to be sent again, so the loop rebuilds it from
                    // the start.
                    continue;
                }
                catch (ApplicationException _ex)
                {
                    String _exId = _ex.getId();
                    _in = _ex.getInputStream();
                    // The operation declares no user exceptions, so any that arrives becomes an
                    // UNKNOWN system exception carrying its id.
                    throw new UNKNOWN("Unexpected User Exception: " + _exId);
                }
                finally
                {
                    // Releases the reply on every exit, including the path where _in came from the
                    // exception.
                    _releaseReply(_in);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("ServiceRequest", _ob_opsClass);
                if (_so == null)
                {
                    // No local servant was handed out, so the loop tries again, which may take the
                    // remote path.
                    continue;
                }
                SetMaterializationPJSServiceOperations _self = (SetMaterializationPJSServiceOperations) _so.servant;
                try
                {
                    return _self.ServiceRequest(requestAsXML);
                }
                finally
                {
                    // Paired with the preinvoke call even when the servant throws.
                    _servant_postinvoke(_so);
                }
            }
        }
    }
} // class _SetMaterializationPJSServiceStub
//--REMOVE-FROM-J2EE-END
