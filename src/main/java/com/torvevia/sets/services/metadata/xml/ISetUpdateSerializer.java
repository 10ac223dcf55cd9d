package com.torvevia.sets.services.metadata.xml;

import com.torvevia.sets.services.metadata.ISetUpdate;

import java.io.Writer;

/**
 * Writes a set update as a document that a client can read.
 */
public interface ISetUpdateSerializer {

	/**
	 * Writes the update, its step updates and its history updates to the writer.
	 */
	void serializeSetUpdate(ISetUpdate setUpdate, Writer writer) throws Exception;
}
