package de.braretix.onx.container.shared.model;

/**
 * What happened to one person when a manager added persons to an entity with a role.
 */
public enum AddMemberResultKey {

	/** The person was made a member with the role. */
	MEMBER_ADDED,

	/** The person already was a member and was left unchanged. */
	ALREADY_MEMBER;
}
