package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;


/**
 * Imports role information from a CSV-File.
 */
public class CSVRoleImportDataProvider
    implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<CSVPersonImportModel>
{
    private CSVMultiValueExtractor<String> _extractor;

    /**
     * Setter-DI of the extractor used to find role names in the CSV file.
     */
    public void setCSVMultiValueExtractor(@Nonnull final CSVMultiValueExtractor<String> extractor)
    {
        _extractor = extractor;
    }

    @Override
    public Iterable<StaticRoleImportPostProcessor.StaticRoleImportModel> getAdditionalImportDataFor(final List<? extends CSVPersonImportModel> importedPersons)
    {
        // Exactly one role model is produced per person, in input order, even when the extractor
        // finds no role names.
        final ImmutableList.Builder<StaticRoleImportPostProcessor.StaticRoleImportModel> result = ImmutableList.builder();

        for (final CSVPersonImportModel personImportModel : importedPersons) {
            result.add(getImportedRoleNames(personImportModel));
        }
        return result.build();
    }

    /**
     * Returns the role names extracted from the person's CSV row.
     * @param importedPerson The {@link CSVPersonImportModel} that has already been imported.
     * @return A collection of role names to be assigned to that person. Not null.
     */
    @Nonnull
    private StaticRoleImportPostProcessor.StaticRoleImportModel getImportedRoleNames(
            @Nonnull final CSVPersonImportModel importedPerson)
    {
        // Role names are read from the raw CSV row, so the role columns do not need an entry in
        // the field mapping.
        final ImmutableSet<String> roleNames = _extractor.getValues(importedPerson.getRow());

        // This relies on the person already having an id, so it has to run after the persons were
        // saved.
        return new StaticRoleImportPostProcessor.StaticRoleImportModel(ImmutableSet.of(importedPerson.getPerson().getId()), roleNames);
    }
}
