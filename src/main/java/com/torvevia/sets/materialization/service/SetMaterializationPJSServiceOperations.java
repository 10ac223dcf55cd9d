/*
 * Declares the single operation: an XML request string in, a result string out.
 */
package com.torvevia.sets.materialization.service;

public interface SetMaterializationPJSServiceOperations
{
    public String ServiceRequest(String requestAsXML);
}
