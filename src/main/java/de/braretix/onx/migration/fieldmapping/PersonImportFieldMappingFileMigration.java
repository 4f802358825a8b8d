package de.braretix.onx.migration.fieldmapping;

import com.google.common.base.Supplier;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.impl.CSVPersonImportDataProvider;
import de.braretix.onx.migration.business.impl.MappingBasedPersonImportDataProvider;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMapping;
import de.braretix.onx.migration.studienstiftung.business.impl.StudienstiftungDatabasePersonImportDataProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Migrates the configured field mapping properties files of the person imports into the database of a tenant. The
 * {@link MappingBasedPersonImportDataProvider}s are discovered from the Spring bean factory. Mappings already stored
 * in the database are never overwritten, so the runs are idempotent.
 */
@Service
public class PersonImportFieldMappingFileMigration {

	/**
	 * Bean name looked up with containsBean; the CSV upload import is migrated into every tenant
	 * only while a bean of this name exists.
	 */
	static final String CSV_UPLOAD_DATA_PROVIDER = "csvPersonImportDataProvider";

	private static final Logger LOG = LoggerFactory.getLogger(PersonImportFieldMappingFileMigration.class);

	private final ListableBeanFactory _beanFactory;

	private final PersonImportFieldMappingService _fieldMappingService;

	private final Supplier<TenantId> _importTenantIdSupplier;

	@Autowired
	public PersonImportFieldMappingFileMigration(
			final ListableBeanFactory beanFactory,
			final PersonImportFieldMappingService fieldMappingService,
			@Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier) {
		_beanFactory = beanFactory;
		_fieldMappingService = fieldMappingService;
		_importTenantIdSupplier = importTenantIdSupplier;
	}

	/**
	 * Migrates all field mapping files applying to the given tenant into the database.
	 *
	 * @param tenantId the tenant the mappings are stored in
	 * @param migratedBy the operator performing the migration, may be {@code null}
	 * @return the mappings newly imported into the database, empty if everything was already migrated
	 */
	public List<PersonImportFieldMapping> migrate(final TenantId tenantId, @Nullable final PersonId migratedBy) {
		// A failing import tenant supplier yields false here, so the run still goes on with the
		// imports that apply to every tenant.
		final boolean importTenant = isImportTenant(tenantId);
		final boolean csvUploadEnabled = _beanFactory.containsBean(CSV_UPLOAD_DATA_PROVIDER);

		final List<PersonImportFieldMapping> migrated = new ArrayList<>();
		final List<String> failures = new ArrayList<>();

		// Providers registered in parent bean factories are included as well.
		for (final MappingBasedPersonImportDataProvider<?> provider :
				BeanFactoryUtils.beansOfTypeIncludingAncestors(_beanFactory, MappingBasedPersonImportDataProvider.class).values()) {
			final String file = provider.getFieldsMappingFile();
			// Providers without a mapping file have nothing to migrate. Outside the import tenant
			// only the imports accepted by runsForEveryTenant are migrated.
			if (file == null || (!importTenant && !runsForEveryTenant(provider, csvUploadEnabled))) {
				continue;
			}

			// A missing import key counts as a failure rather than a silent skip, so the whole run
			// throws at the end.
			final String importKey = provider.getImportKey().orElse(null);
			if (importKey == null) {
				failures.add("import with file " + file + " needs a bean id");
				continue;
			}

			try {
				// An empty result means a mapping for the key already exists; the stored mapping
				// is kept and the file is only logged.
				_fieldMappingService.migrateFromFile(tenantId, importKey, provider.getImportMethod(), file, migratedBy).ifPresentOrElse(mapping -> {
					LOG.info("Migrated field mapping file {} of import '{}' in tenant {} to the database.", file, importKey, tenantId);
					migrated.add(mapping);
				}, () -> LOG.info("Import '{}' in tenant {} already has a field mapping in the database, the configured file {} is ignored.",
						importKey, tenantId, file));
			} catch (final IOException | RuntimeException e) {
				// Collect the failure and go on with the other imports; the run fails after all imports were tried.
				LOG.error("Could not migrate field mapping file {} of import '{}' in tenant {}.", file, importKey, tenantId, e);
				// The exception message may be null, which then shows up as 'null' in the
				// collected text.
				failures.add("import '" + importKey + "' (" + file + "): " + e.getMessage());
			}
		}

		// Mappings collected in migrated are not returned once any import failed; the caller only
		// gets the exception listing every failure.
		if (!failures.isEmpty()) {
			throw new IllegalStateException("Could not migrate field mapping files in tenant " + tenantId + ": " + String.join("; ", failures));
		}

		return migrated;
	}

	private boolean isImportTenant(final TenantId tenantId) {
		try {
			// The supplier is asked again on every migrate call.
			return tenantId.equals(_importTenantIdSupplier.get());
		} catch (final RuntimeException e) {
			// The import tenant could not be determined, only migrate the files that apply to every tenant.
			LOG.warn("Import tenant cannot be determined, only migrating field mappings of the CSV upload and the Studienstiftung registration into tenant {}: {}", tenantId, e.getMessage());
			return false;
		}
	}

	/**
	 * The CSV upload import (if enabled) and the Studienstiftung registration import are migrated into every tenant.
	 */
	private static boolean runsForEveryTenant(final MappingBasedPersonImportDataProvider<?> provider, final boolean csvUploadEnabled) {
		// The Studienstiftung import applies to every tenant whether or not the CSV upload bean
		// exists.
		return (csvUploadEnabled && provider instanceof CSVPersonImportDataProvider) || provider instanceof StudienstiftungDatabasePersonImportDataProvider;
	}
}
