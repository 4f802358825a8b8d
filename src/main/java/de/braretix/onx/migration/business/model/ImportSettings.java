package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Settings of one import run: the tenant the data is imported into, and whether the import reads
 * the tenant's own source (e.g. a CSV file uploaded for that tenant) instead of the configured
 * one.
 */
@ParametersAreNonnullByDefault
public class ImportSettings {

	private final TenantId _tenantId;
	private final boolean _tenantDependentImport;

	public ImportSettings(final TenantId tenantId) {
		this(tenantId, false);
	}

	public ImportSettings(final TenantId tenantId, final boolean tenantDependentImport) {
		_tenantId = Objects.requireNonNull(tenantId, "tenantId");
		_tenantDependentImport = tenantDependentImport;
	}

	@Nonnull
	public TenantId getTenantId() {
		return _tenantId;
	}

	public boolean isTenantDependentImport() {
		return _tenantDependentImport;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("tenantId", _tenantId)
				.add("tenantDependentImport", _tenantDependentImport)
				.toString();
	}
}
