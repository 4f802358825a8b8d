/*
 * Runs the person import field mapping file migration once for each tenant as a version update
 * step. A failure for one tenant does not stop the others; all RuntimeException messages are
 * gathered and reported together afterwards.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.fieldmapping.PersonImportFieldMappingFileMigration;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.ProcessingException;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MigratePersonImportFieldMappingsUpdateProcessor implements JucoServerVersionUpdateProcessor {
	private final PersonImportFieldMappingFileMigration _fileMigration;
	private final TenantDAO _tenantDAO;

	@Autowired
	public MigratePersonImportFieldMappingsUpdateProcessor(PersonImportFieldMappingFileMigration fileMigration, TenantDAO tenantDAO) {
		_fileMigration = fileMigration;
		_tenantDAO = tenantDAO;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.MIGRATE_PERSON_IMPORT_FIELDMAPPINGS;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The step is set to run once, on the primary, for the given version.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.12.0");
	}

	@Override
	public void process() {
		final List<String> failures = new ArrayList<>();
		for (TenantId tenantId : _tenantDAO.getAllTenants()) {
			// Only RuntimeException is caught. A null message is added as null, and String.join
			// then writes it as the text null.
			try {
				_fileMigration.migrate(tenantId, null);
			} catch (RuntimeException e) {
				failures.add(e.getMessage());
			}
		}
		// Thrown after the loop, so every tenant is attempted first. For example, two failures
		// with messages a and b give the text a | b.
		if (!failures.isEmpty()) {
			throw new ProcessingException(String.join(" | ", failures));
		}
	}
}
