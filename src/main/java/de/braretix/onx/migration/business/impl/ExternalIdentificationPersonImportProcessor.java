/*
 * Stores external person ids for each batch of imported persons: the data provider supplies
 * person-to-external-id pairs for the batch, which are collected into a map and written for the
 * configured external system. When exclusive, the default, an imported person without a pair has
 * its id for that system removed. An ImportException stops the rest of the batch and is only
 * logged. The system id and data provider must be set before process is called.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sets external ids for a person imported. Is exclusive by default.
 *
 */
public class ExternalIdentificationPersonImportProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I>{

    /**
     * True unless configured otherwise, so persons without an imported pair lose their external id
     * for the system.
     */
    private boolean _exclusive = true;
    private ExternalSystemId _systemId;
    private ExternalIdentificationImportDataProvider<I> _importDataProvider;

    private final PersonExternalIdService _personExternalIdService;

    @Autowired
    public ExternalIdentificationPersonImportProcessor(@Nonnull PersonExternalIdService personExternalIdService) {
        _personExternalIdService = personExternalIdService;
    }

    public void setExclusive(boolean _exclusive) {
        this._exclusive = _exclusive;
    }

    public void setExternalSystemId(@Nonnull String systemId) {
        this._systemId = new ExternalSystemId(systemId);
    }

    public void setImportDataProvider(@Nonnull ExternalIdentificationImportDataProvider<I> importDataProvider) {
        this._importDataProvider = importDataProvider;
    }

    public interface ExternalIdentificationImportDataProvider<J extends PersonImportModel<?>> extends ImportProcessor.ImportDataProvider<J, ExternalIdImportModel> {
    }
    
    public static class ExternalIdImportModel {

        private final PersonId _personId;
        private final ExternalPersonId _externalId;

        public ExternalIdImportModel(@Nonnull PersonId personId, @Nonnull ExternalPersonId externalId) {
            _personId = personId;
            _externalId = externalId;
        }
    }

    @Override
    public void process(List<? extends I> importModels, ImportUpdateEventCollector importUpdateEventCollector) {
        // Collecting into a set means a person appearing in several models is handled once.
        Set<PersonId> importedPersonIds = importModels.stream().map(PersonImportModel.TO_PERSON_ID).collect(Collectors.toSet());
        ImmutableMap.Builder<PersonId, ExternalPersonId> builder = ImmutableMap.builder();
        try {
            for (ExternalIdImportModel externalIdImportModel : _importDataProvider.getAdditionalImportDataFor(importModels)) {
                // ImmutableMap.Builder throws IllegalArgumentException on build if the provider
                // returns two pairs for the same person, and that exception is not caught here.
                builder.put(externalIdImportModel._personId, externalIdImportModel._externalId);
            }
            ImmutableMap<PersonId, ExternalPersonId> importedExternalIds = builder.build();

            // Only persons of this batch are visited, so pairs for persons outside it are never
            // written.
            for (PersonId personId : importedPersonIds) {
                ExternalPersonId externalPersonId = importedExternalIds.get(personId);
                if (externalPersonId != null) {
                    _personExternalIdService.setExternalPersonId(personId, externalPersonId, _systemId, true);
                } else if (_exclusive){
                   _personExternalIdService.removeExternalPersonId(personId, _systemId); 
                }
            }            
        } catch (ImportException e) {
            PersonImportService.IMPORT_LOG.error("Error occurred during import of external ids. Import aborted for this chunk.", e);
        }
    }
}
