/*
 * Five constants naming kinds of invitation result.
 */
package de.braretix.onx.container.shared.model;

public enum InvitationResultKey {

	ALREADY_INVITED_INTERNAL,
	INVITED_INTERNAL,
	GRANT_TO_MEMBER,
	RECOMMENDED,
	ALREADY_RECOMMENDED;
}
