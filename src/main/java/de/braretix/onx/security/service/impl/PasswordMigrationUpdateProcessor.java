/*
 * One-time update step that replaces stored MD5 password hashes by rehashing each through the
 * password encoder. process repeatedly asks the data service for a person with an MD5 password,
 * passing migratePassword as the callback, and counts each true result. getUpdateBehaviour runs
 * the step once on the master for version "11.2".
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PasswordMigrationUpdateProcessor implements JucoServerVersionUpdateProcessor {
	private static final Logger LOG = LoggerFactory.getLogger(PasswordMigrationUpdateProcessor.class);

	private final PersonReadWriteDataService _personReadWriteDataService;
	private final JucoPasswordEncoder _jucoPasswordEncoder;

	@Autowired
	public PasswordMigrationUpdateProcessor(PersonReadWriteDataService personReadWriteDataService, JucoPasswordEncoder jucoPasswordEncoder) {
		_personReadWriteDataService = personReadWriteDataService;
		_jucoPasswordEncoder = jucoPasswordEncoder;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnMasterForVersion(this, "11.2");
	}

	@Override
	public void process() {
		int count = 0;
		// Each true return counts as one migrated password; the loop stops at the first false.
		while(_personReadWriteDataService.getPersonWithMd5Password(this::migratePassword)) {
			count++;
		}
		// With no MD5 passwords left the first call returns false and the log reports 0.
		LOG.info(count + " MD5 passwords migrated!");
	}

	private void migratePassword(PersonId id, String oldHashedPassword) {
		// The input is the existing stored hash, not a plain password, so the new hash is computed
		// over the old hash.
		String newHashedPassword = _jucoPasswordEncoder.hashMd5Password(oldHashedPassword);
		// The old hash is passed along with the new one for the same person id.
		_personReadWriteDataService.updatePassword(id, oldHashedPassword, newHashedPassword);
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.MIGRATE_PASSWORDS;
	}
}
