/* Stand-in for the DSL framework's managed service: a service that a managed session serves by type. */
package com.torvevia.dsl.framework.service;

public interface ManagedService {
}
