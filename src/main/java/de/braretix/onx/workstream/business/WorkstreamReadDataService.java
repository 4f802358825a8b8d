/*
 * Stores the date each person last read an item's workstream. markRead records one date,
 * getByPersonsAndItems looks up many person–item pairs at once and returns a table indexed by
 * person and item, and deleteReadEntries removes entries for sets of persons and items.
 */
package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public interface WorkstreamReadDataService {

  void markRead(@Nonnull PersonId personId, @Nonnull ItemId itemId, @Nonnull DateTime date);

  /** Get WorkstreamReads by persons and items. */
  @Nonnull
  ImmutableTable<PersonId, ItemId, DateTime> getByPersonsAndItems(@Nonnull final SetMultimap<? extends PersonId, ? extends ItemId> personsAndItems);

  void deleteReadEntries(@Nonnull final Set<PersonId> personIds, @Nonnull final Set<? extends ItemId> itemIds);
}
