/*
 * Immutable pair of a source attribute and the attribute it maps to; ScimFieldMappingMapper
 * returns one per stored row, and the service folds them into a multimap.
 */
package de.braretix.onx.scim.persistence.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FieldMapping {
	private final String _sourceAttribute;
	private final String _justAttribute;
	public FieldMapping(final String sourceAttribute, final String justAttribute) {
		_sourceAttribute = sourceAttribute;
		_justAttribute = justAttribute;
	}

	@Nonnull
	public String getSourceAttribute() {
		return _sourceAttribute;
	}
	@Nonnull
	public String getJustAttribute() {
		return _justAttribute;
	}
}
