/*
 * Snapshot of a domain property: the package-private constructor copies the three interface values
 * from another IDomainProperty into final fields, so later changes to the source do not show here.
 */
package de.braretix.superoperty;

import java.io.Serializable;

import javax.annotation.Nonnull;

public final class ImmutableDomainProperty implements IDomainProperty, Serializable {
	private static final long serialVersionUID = 1L;
	private final Long _basePropertyId;
	private final String _domain;
	private final String _overriddenValue;
	
	ImmutableDomainProperty(@Nonnull final IDomainProperty toCopy) {
		this._basePropertyId = toCopy.getBasePropertyId();
		this._domain = toCopy.getDomain();
		this._overriddenValue = toCopy.getOverriddenValue();
	}

	@Override
	public Long getBasePropertyId() {
		return _basePropertyId;
	}

	@Override
	public String getDomain() {
		return _domain;
	}

	@Override
	public String getOverriddenValue() {
		return _overriddenValue;
	}
}
