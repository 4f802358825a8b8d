/*
 * Service front over the read-write data service. Reads and single removals pass straight through.
 * Setting an external id runs its optional remove and its insert inside one callback given to the
 * transaction helper. Both collaborators are injected into fields, so the object works only after
 * Spring has filled them.
 */
package de.braretix.onx.integration.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.integration.business.PersonExternalIdReadWriteDataService;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class PersonExternalIdServiceImpl implements PersonExternalIdService {

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private PersonExternalIdReadWriteDataService _externalIdReadWriteDataService;

    @Override
    public ExternalPersonId getExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
        return _externalIdReadWriteDataService.getExternalPersonId(personId, systemId);
    }

    @Override
    public Map<PersonId, ExternalPersonId> getExternalPersonIds(final List<PersonId> personIds, final ExternalSystemId systemId) {
        return _externalIdReadWriteDataService.getExternalPersonIds(personIds, systemId);
    }

    @Override
    public PersonId getPersonId(final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        return _externalIdReadWriteDataService.getPersonId(externalPersonId, systemId);
    }

    /**
     * With overwriteExisting true, the old mapping is removed and the new one inserted inside one
     * transaction callback, so both steps run as one unit of work; each step also clears the
     * cached entry for the pair.
     */
    @Override
    public void setExternalPersonId(final PersonId personId, final ExternalPersonId externalPersonId, final ExternalSystemId externalSystemId,
            final boolean overwriteExisting) {
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // The removal must come before the insert. With overwriteExisting false no removal
                // runs, and any existing mapping for the pair is left for the insert to meet, with
                // the result up to the DAO and the database.
                if (overwriteExisting) {
                    _externalIdReadWriteDataService.removeExternalIdentification(personId, externalSystemId);
                }
                _externalIdReadWriteDataService.insertExternalIdentification(personId, externalPersonId, externalSystemId);
            }

        });
    }

    @Override
    public void removeExternalPersonId(final PersonId personId, final ExternalSystemId externalSystemId) {
        // Unlike setExternalPersonId, this runs without the transaction helper.
        _externalIdReadWriteDataService.removeExternalIdentification(personId, externalSystemId);
    }

}
