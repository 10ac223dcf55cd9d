/*
 * Declares the CORBA object type for set materialization, joining the request operation with CORBA
 * object behaviour.
 */
package com.torvevia.sets.materialization.service;

import com.crystaldecisions.thirdparty.org.omg.CORBA.portable.IDLEntity;

public interface SetMaterializationPJSService extends SetMaterializationPJSServiceOperations, com.crystaldecisions.thirdparty.org.omg.CORBA.Object, IDLEntity
{
} // interface SetMaterializationPJSService
