/*
 * Kinds of service request; ServiceRequest starts each request at UNKNOWN.
 */
package com.torvevia.sets.materialization.request;

public enum RequestType {
	CHECK_PROGRESS,
	BUILD_SET,
	BUILD_SERIALIZED_SET,
	BUILD_GROUP,
	CONTAINERS_SETS,
	EMPTY_SET,
	PURGE_GROUP,
	DELETE_CONTAINER, 
	UNKNOWN;
}
