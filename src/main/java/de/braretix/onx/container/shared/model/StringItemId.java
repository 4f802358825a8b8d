/*
 * Base for item ids backed by a string, whose text form is the item type name, then a comma, then
 * the id.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public abstract class StringItemId extends StringId implements ItemId {
	
	private static final long serialVersionUID = 1L;

	@Deprecated
	public StringItemId() {
		
	}
	
	public StringItemId(@Nonnull final String valueString) {
		super(valueString);
	}
	
	@Override
	public String asString() {
		// getSqlString and toString both reuse this form, so changing it changes all three at
		// once.
		return getType().name() + "," + getId();
	}
	
	@Override
	public String getSqlString() {
		return asString();
	}
	
	@Override
	public String toString() {
		return asString();
	}
}
