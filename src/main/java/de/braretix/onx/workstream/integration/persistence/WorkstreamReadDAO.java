package de.braretix.onx.workstream.integration.persistence;

import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public interface WorkstreamReadDAO {

    /**
     * Saves the timestamp that the user has now read the workstreams for the given origin.
     *
     * @param personId person
     * @param entityId the id of the subject of the workstream
     * @param newReadDate point in time up to which the person has read the workstreams
     */
    void markRead(@Nonnull PersonId personId, @Nonnull ItemId entityId, @Nonnull DateTime newReadDate);

    /**
     * Gets a table with the read dates for the given pairs of persons and resources.
     *
     * @param personsAndItems pairs of persons and resources to get the read date of
     * @return a table for the read dates.
     */
    @Nonnull
    ImmutableTable<PersonId, ItemId, DateTime> getByPersonsAndItems(@Nonnull SetMultimap<? extends PersonId, ? extends ItemId> personsAndItems);

    /**
     * Deletes any workstream read entries for one of the persons and origins.
     *
     * @param persons the persons for which the read entries should be deleted
     * @param origins the origins for which the read entries should be deleted
     */
    void deleteReadEntries(@Nonnull Set<PersonId> persons, @Nonnull Set<? extends ItemId> origins);
}
