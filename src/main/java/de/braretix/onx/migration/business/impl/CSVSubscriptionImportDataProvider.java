/*
 * Builds one SubscriptionImportModel per imported CSV person, pairing the entity ids that the
 * configured extractor finds in that person's row with the person's id. The extractor must be set
 * through the setter before getAdditionalImportDataFor runs.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;


/**
 * Imports the {@link SubscriptionImportModel}s from a CSV-File.
 */
public class CSVSubscriptionImportDataProvider
        implements SubscriptionImportPostProcessor.SubscriptionImportDataProvider<CSVPersonImportModel>
{
    private CSVMultiValueExtractor<EntityId> _extractor;

    /**
     * Setter-DI of the extractor used to find entity ids in the CSV file.
     */
    public void setCSVMultiValueExtractor(
            @Nonnull final CSVMultiValueExtractor<EntityId> extractor)
    {
        _extractor = extractor;
    }

    @Override
    public Iterable<SubscriptionImportModel> getAdditionalImportDataFor(
            final List<? extends CSVPersonImportModel> importedData)
    {
        // A HashSet keeps models that compare equal only once, and the returned order does not
        // follow the input order.
        final Set<SubscriptionImportModel> subscriptionImportModels = new HashSet<>();

        for (final CSVPersonImportModel importedPerson : importedData) {
            final ImmutableSet<EntityId> entityIdList = _extractor.getValues(importedPerson.getRow());
            subscriptionImportModels.add(new SubscriptionImportModel(
                    entityIdList, ImmutableSet.of(importedPerson.getPerson().getId())));
        }
        return subscriptionImportModels;
    }
}
