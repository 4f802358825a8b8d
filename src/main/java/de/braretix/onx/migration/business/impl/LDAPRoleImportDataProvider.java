/*
 * Supplies, for each imported LDAP person, the role names found in that person's stored LDAP
 * attributes. getAdditionalImportDataFor walks the persons in order and builds one
 * StaticRoleImportModel per person. Each model pairs the person's id with the role names read by
 * the configured value extractor. The extractor must be set before any import data is requested.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.business.impl.StaticRoleImportPostProcessor.StaticRoleImportDataProvider;
import de.braretix.onx.migration.business.impl.StaticRoleImportPostProcessor.StaticRoleImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;


/**
 * Retrieves the imported role names for persons from LDAP attributes.
 *
 * @see StaticRoleImportPostProcessor
 */
public class LDAPRoleImportDataProvider implements StaticRoleImportDataProvider<LDAPPersonImportModel> {

    private LDAPValueExtractor<String> _valueExtractor;

    /**
     * Decides which attribute is read and how its values become role names.
     */
    public void setLdapValueExtractor(@Nonnull final LDAPValueExtractor<String> valueExtractor) {
        _valueExtractor = valueExtractor;
    }

    @Override
    public Iterable<StaticRoleImportModel> getAdditionalImportDataFor(final List<? extends LDAPPersonImportModel> importedPersons) {
        final ImmutableList.Builder<StaticRoleImportModel> result = ImmutableList.builder();

        for (final LDAPPersonImportModel personImportModel : importedPersons) {
            // A model is added for every person, even when no role names are found.
            result.add(getImportedRoleNames(personImportModel));
        }

        return result.build();
    }

    @Nonnull
    private StaticRoleImportModel getImportedRoleNames(
        @Nonnull final LDAPPersonImportModel importedPerson) {
        final ImmutableSet<String> roleNames = _valueExtractor.getValues(importedPerson.getAttributes());
        // The set holds exactly one id, the id present on the person model at call time.
        return new StaticRoleImportModel(ImmutableSet.of(importedPerson.getPerson().getId()), roleNames);
    }

}
