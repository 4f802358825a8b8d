/*
 * Names the two export kinds an export entry can be tagged with.
 */
package de.braretix.onx.common.export.shared.annotation;

public enum CSVExportId {
	
	NEW_ENTITY_EXPORT,
	ENTITY_MEMBER_EXPORT
}
