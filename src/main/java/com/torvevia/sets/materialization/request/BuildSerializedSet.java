/*
 * A build request that carries a business set directly, both in serialized text form and as a
 * deserialized BusinessSet object, and reports BUILD_SERIALIZED_SET as its type. The two fields
 * are set independently; setting one does not fill the other.
 */
package com.torvevia.sets.materialization.request;

import com.torvevia.mds.sets.businessset.BusinessSet;

/**
 * This is the object for Build requests that passed in a BusinessSet object.
 * 
 */
public class BuildSerializedSet extends BuildSet{
	String serializedSet;
	BusinessSet deserializedSet;
	
	public String getSerializedSet(){
		return serializedSet;
	}
	
	public void setSerializedSet(String serializedSet){
		this.serializedSet = serializedSet;
	}
	
	public BusinessSet getDeserializedSet(){
		return deserializedSet;
	}
	
	public void setDeserializedSet(BusinessSet deserializedSet){
		this.deserializedSet = deserializedSet;
	}
	
	@Override
	public RequestType getRequestType(){
		return RequestType.BUILD_SERIALIZED_SET; 
	}
}
