package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonRoleService;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Default implementation which imports person roles as
 * {@link PersonRole}s.
 *
 * @param <I>
 *            the kind of {@link PersonImportModel} this post processor will
 *            receive when being asked to process imported memberships.
 */
public class StaticRoleImportPostProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I> {

    /**
     * This is kept as a field so that process can tell by identity whether a real provider was
     * set.
     */
    private final StaticRoleImportDataProvider<I> _noopDataProvider = importedData -> ImmutableList.of();

    private StaticRoleImportDataProvider<I> _importDataProvider = _noopDataProvider;

    /**
     * By default, imported roles replace the existing ones instead of being added to them.
     */
    private boolean _overrideExisting = true;

    private final PersonRoleService _personRoleService;

    private final ConfigFileService _configFileService;

    private final MigrationSettings _migrationSettings;

    @ParametersAreNonnullByDefault
    @Autowired
    public StaticRoleImportPostProcessor(PersonRoleService personRoleService, ConfigFileService configFileService,
            final MigrationSettings migrationSettings) {
        _personRoleService = personRoleService;
        _configFileService = configFileService;
        _migrationSettings = migrationSettings;
    }

    public void setOverrideExisting(boolean overrideExisting) {
        _overrideExisting = overrideExisting;
    }

    /**
     * Set {@link StaticRoleImportDataProvider} used to retrieve additional
     * import data for every
     * {@link ImportProcessor#process(List, ImportUpdateEventCollector)} run.
     */
    public void setImportDataProvider(@Nonnull StaticRoleImportDataProvider<I> importDataProvider) {
        _importDataProvider = importDataProvider;
    }

    @Override
    public void process(List<? extends I> importedPersons, ImportUpdateEventCollector importUpdateEventCollector) {
        // nothing to do when override behaviour is disabled and there was no
        // additional import data provided and the migration settings have no
        // configured default static roles
        if (!(_overrideExisting || _importDataProvider != _noopDataProvider || !getConfiguredDefaultRoles().isEmpty())) {
            return;
        }

        try {
            // imported roles
            SetMultimap<PersonId, PersonRole> importedRoles = HashMultimap.create();

            // import additional data
            for (StaticRoleImportModel model : _importDataProvider.getAdditionalImportDataFor(importedPersons)) {
                // Roles from several models for the same person add up, and duplicates collapse in
                // the set multimap.
                model.getRoleAssignments().forEach((person, roles) -> importedRoles.put(person, PersonRole.valueOf(roles)));
            }

            // import default static roles derived from the migration settings
            ImmutableSet<PersonId> importedPersonIds = importedPersons.stream().map(PersonImportModel.TO_PERSON_ID)
                    .filter(Objects::nonNull).collect(ImmutableSet.toImmutableSet());
            ImmutableSet<PersonRole> importDefaultStaticRoles = getConfiguredDefaultRoles();
            if (!importDefaultStaticRoles.isEmpty()) {
                // Default roles are added for every imported person on top of the provider roles.
                importedPersonIds.forEach(person -> importedRoles.putAll(person, importDefaultStaticRoles));
            }

            // existing DB roles
            ImmutableSetMultimap<PersonId, PersonRole> existingRoles = _personRoleService.getPersonRoles(importedPersonIds);

            // update the roles of each imported person
            for (PersonId importedPersonId : importedPersonIds) {
                // Both multimaps return an empty set for a person with no entries, never null.
                importRoles(importedPersonId, existingRoles.get(importedPersonId), importedRoles.get(importedPersonId), importUpdateEventCollector);
            }

        } catch (ImportException e) {
            // Persons handled before the exception keep their saved roles; only the rest of the
            // chunk is skipped.
            PersonImportService.IMPORT_LOG.error("Error occured while importing static roles. Role import aborted for this chunk.", e);
        }
    }

    private ImmutableSet<PersonRole> getConfiguredDefaultRoles() {
        return _migrationSettings.getImportDefaultStaticRoles().stream().map(PersonRole::valueOf).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * This method replaces the existing roles with the imported roles. If
     * {@code _overrideExisting == false}, then it only adds the new roles to the existing, thus an
     * update is only done if an imported role is missing in the existing roles.
     *
     * @param personId
     * @param personRoles existing roles
     * @param importedRoles
     * @param serverEventCollector
     */
    private void importRoles(@Nonnull PersonId personId, @Nonnull Set<PersonRole> personRoles,
            @Nonnull Set<PersonRole> importedRoles, @Nonnull ServerEventCollector serverEventCollector) {
        Set<PersonRole> validImportedRoles = extractValidRoles(importedRoles, personId);

        // With override, any difference triggers an update: existing {A,B} and imported {A} saves
        // {A}. In additive mode, the same input needs no update, while imported {C} does.
        boolean updateRequired = (_overrideExisting) ? !validImportedRoles.equals(personRoles) : !Sets.difference(validImportedRoles, personRoles).isEmpty();

        if (updateRequired) {
            try {
                // The override flag tells the service whether to replace the existing roles or add
                // to them.
                _personRoleService.savePersonRoles(personId, validImportedRoles, _overrideExisting, serverEventCollector);
                PersonImportService.IMPORT_LOG.info("Sucessfully saved roles {} for person id {}", importedRoles, personId);
            } catch (DAOException e) {
                PersonImportService.IMPORT_LOG.error("Could not save roles " + importedRoles + " for person id " + personId, e);
            }
        } else {
            // This branch is reached whenever no update is needed, including when the roles
            // already match.
            PersonImportService.IMPORT_LOG.info("No Just Connect roles found. Skipping role import for person {}", personId);
        }
    }

    @Nonnull
    private Set<PersonRole> extractValidRoles(@Nonnull Set<PersonRole> importedRoles, @Nonnull PersonId personId) {
        // check which roles to save (only roles known to the config file are valid)
        Set<PersonRole> invalidRoles = Sets.difference(importedRoles, _configFileService.getConfigFile().getAllPersonRoles());
        if (!invalidRoles.isEmpty()) {
            PersonImportService.IMPORT_LOG.error("Skip saving invalid roles for person id {}: {}", personId, invalidRoles);
            // The difference is a live view of importedRoles, so it is copied before removal and
            // the caller's set is left unchanged.
            Set<PersonRole> validRoles = Sets.newHashSet(importedRoles);
            validRoles.removeAll(invalidRoles);
            return validRoles;
        }

        // When all roles are valid, the same set is returned without a copy.
        return importedRoles;
    }

    /**
     * Interface of the data provider used to retrieve additional import data.
     *
     * @param <J>
     *            the kind of {@link PersonImportModel} this data provider will
     *            receive when being asked for data to be processed during import.
     */
    public static interface StaticRoleImportDataProvider<J extends PersonImportModel<?>>
            extends ImportProcessor.ImportDataProvider<J, StaticRoleImportModel> {
    }

    /**
     * Model that is returned by {@link StaticRoleImportDataProvider}, containing a map of
     * persons to role string values.
     */
    public static class StaticRoleImportModel {
        private final ImmutableSetMultimap<PersonId, String> _roleAssignments;

        public StaticRoleImportModel(@Nonnull ImmutableSet<PersonId> personIds, @Nonnull ImmutableSet<String> roleNames) {
            // Every person gets every role name, and empty person ids give an empty map.
            ImmutableSetMultimap.Builder<PersonId, String> builder = ImmutableSetMultimap.builder();
            for (PersonId personId : personIds) {
                builder.putAll(personId, roleNames);
            }
            _roleAssignments = builder.build();
        }

        @Nonnull
        public ImmutableSetMultimap<PersonId, String> getRoleAssignments() {
            return _roleAssignments;
        }
    }

}
