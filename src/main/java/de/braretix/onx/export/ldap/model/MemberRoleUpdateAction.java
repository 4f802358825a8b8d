/*
 * Two actions for a member-role update: add or remove.
 */
package de.braretix.onx.export.ldap.model;

public enum MemberRoleUpdateAction
{
	ADD, REMOVE
}
