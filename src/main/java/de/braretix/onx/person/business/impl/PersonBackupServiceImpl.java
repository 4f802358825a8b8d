/*
 * Archives a person by asking the backup DAO to create a backup tagged with the given delete
 * action id.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonBackupService;
import de.braretix.onx.person.integration.persistence.PersonBackupDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonBackupServiceImpl implements PersonBackupService {

    @Autowired
    private PersonBackupDAO _personBackupDAO;

    @Override
    public void archivePerson(PersonId personId, DeleteActionId deleteActionId) {
        // Nothing is checked or returned here; any failure comes straight from the DAO.
        _personBackupDAO.createBackup(personId, deleteActionId);
    }

}
