package de.braretix.onx.workstream.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Behaviour for one message type. W is the concrete message class this handler converts and
 * aggregates.
 */
public interface WorkstreamMessageHandler<W extends WorkstreamMessage> {

  /**
   * Returns the attribute keys and values to delete for the given item ids.
   */
  @Nonnull
  ImmutableSetMultimap<String, String> attributesToDelete(
          @Nonnull final Set<? extends ItemId> itemIds);

  /**
   * Whether a message of this type is kept when it has no attachments.
   */
  boolean keepMessageWithNoAttachments();

  /**
   * Defaults to false, matching aggregate's default of returning null.
   */
  default boolean isAggregatePossible() {
    return false;
  }

  /**
   * Aggregates two messages into one.
   *
   * @param oldEntry the entry that is already published in the workstream
   * @param newEntry the entry that is about to be published in the workstream
   * @return a combined message of these entries if an aggregation is possible.
   * Return {@code null} if aggregation does not apply.
   */
  @CheckForNull
  default W aggregate(@Nonnull final W oldEntry, @Nonnull final W newEntry) {
    // Null means the two entries stay separate messages in the workstream.
    return null;
  }

  /**
   * Converts all DB workstream messages of my type to my respective java object.
   */
  @Nonnull
  ImmutableMap<WorkstreamMessageId, W> convert(@Nonnull final Iterable<DBWorkstreamMessage> messages,
                                               @Nonnull final Map<PersonId, PersonTeaserModel> actors,
                                               @Nonnull final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> actions,
                                               @Nonnull final AuthorizationCheckContextWithLocale context);

}
