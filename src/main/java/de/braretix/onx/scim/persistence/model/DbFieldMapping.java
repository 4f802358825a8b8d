/*
 * Immutable holder for one import_fieldmapping row. MyBatis builds it through the constructor.
 */
package de.braretix.onx.scim.persistence.model;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;

public class DbFieldMapping {

	private final int _version;
	private final TenantId _tenantId;
	private final SetMultimap<String, String> _mapping;
	private final Instant _createdAt;
	private final PersonId _createdBy;

	public DbFieldMapping(
			final TenantId tenantId,
			final int version,
			final SetMultimap<String, String> mapping, final Instant createdAt, final PersonId createdBy) {
		this._version = version;
		this._tenantId = tenantId;
		this._mapping = mapping;
		this._createdAt = createdAt;
		this._createdBy = createdBy;
	}

	public int getVersion() {
		return _version;
	}

	public TenantId getTenantId() {
		return _tenantId;
	}

	/**
	 * Returns the stored multimap itself, not a copy.
	 */
	public SetMultimap<String, String> getMapping() {
		return _mapping;
	}

	public Instant getCreatedAt() {
		return _createdAt;
	}

	public PersonId getCreatedBy() {
		return _createdBy;
	}
}
