/*
 * Value kinds that a DynamicEntityAttribute reports through getValueType.
 */
package de.braretix.connect.api.module.model;

public enum DynamicEntityAttributeType
{
	PERSON_ID, TRANSLATED_VALUE, RAW_VALUE;

}
