/*
 * Scopes that a workstream filter can draw messages from; each WorkstreamFilterModel holds one.
 */
package de.braretix.onx.workstream.shared.model;

public enum WorkstreamFilterContext {
	ALL,

	HERE,
	
	DIRECT_SUBSCRIPTIONS,
	
	INDIRECT_ENTITY_SUBSCRIPTIONS,
	INDIRECT_PROFILE_SUBSCRIPTIONS,

	INDIRECT_SUBSCRIPTIONS
}
