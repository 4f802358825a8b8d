/*
 * Kinds of modules a profile configuration can enable.
 */
package de.braretix.onx.profile.model;

public enum ProfileModuleType
{
	ROLES,
	SECTIONS,
	PERSONAL_DATA,
}
