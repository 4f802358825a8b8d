/*
 * Mutable bean for a domain property row, built empty and filled by setters, or copied from any
 * IDomainProperty.
 */
package de.braretix.superoperty;

/**
 * Table Object for domain properties.
 */
public class IbatisDomainProperty implements IDomainProperty {
	/**
	 * Row id kept only by this class; it is not part of IDomainProperty.
	 */
	private Long _id;
	private Long _basePropertyId;
	private String _domain;
	private String _overriddenValue;

	public IbatisDomainProperty() {
		// nothing to do
	}

	/**
	 * Copies the base property id, domain and overridden value but leaves the id null, since
	 * IDomainProperty has no id getter.
	 */
	public IbatisDomainProperty(final IDomainProperty domProp) {
		_basePropertyId = domProp.getBasePropertyId();
		_domain = domProp.getDomain();
		_overriddenValue = domProp.getOverriddenValue();
	}

	public Long getId() {
		return _id;
	}

	public void setId(final Long id) {
		_id = id;
	}

	public void setBasePropertyId(final Long basePropertyId) {
		_basePropertyId = basePropertyId;
	}

	@Override
	public Long getBasePropertyId() {
		return _basePropertyId;
	}

	public void setDomain(final String domainName) {
		_domain = domainName;
	}

	@Override
	public String getDomain() {
		return _domain;
	}

	public void setOverriddenValue(final String overriddenValue) {
		_overriddenValue = overriddenValue;
	}

	@Override
	public String getOverriddenValue() {
		return _overriddenValue;
	}
}
