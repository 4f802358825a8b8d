/*
 * Two actions for a member-group update: update or archive.
 */
package de.braretix.onx.export.ldap.model;

public enum MemberGroupUpdateAction
{
	UPDATE, ARCHIVE
}
