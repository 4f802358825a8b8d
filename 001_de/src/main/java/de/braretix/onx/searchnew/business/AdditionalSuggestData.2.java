package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.db.DBDocument;
import de.braretix.onx.document.shared.model.db.DBDocumentVersion;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Per-type extra data that search suggestions need next to the search hits. The DB beans are keyed
 * by CompoundId and stored as passed, without a copy, so callers must not change the map
 * afterwards.
 */
public abstract class AdditionalSuggestData<T> {
  private final Map<CompoundId, T> _dbBeans;

  protected AdditionalSuggestData(final @Nonnull Map<CompoundId, T> dbBeans) {
    _dbBeans = dbBeans;
  }

  public final @Nonnull Map<CompoundId, T> getDBBeans() {
    return _dbBeans;
  }

  public static class AdditionalDocumentSuggestData extends AdditionalSuggestData<DBDocument> {


    /**
     * Shared instance for searches with no document hits. All three maps are immutable, so it
     * cannot be changed by accident.
     */
    public static final AdditionalDocumentSuggestData EMPTY =
        new AdditionalDocumentSuggestData(
            ImmutableMap.of(), ImmutableMap.of(), ImmutableMap.of());

    private final Map<DocumentId, DBDocumentVersion> _dbVersions;
    /**
     * Links an item to the workstream message it belongs to. Items that have no parent message
     * simply have no entry.
     */
    private final ImmutableMap<ItemId, WorkstreamMessageId> _parentWorkstreamMessages;

    public AdditionalDocumentSuggestData(
        final @Nonnull Map<CompoundId, DBDocument> dbBeans,
        final @Nonnull Map<DocumentId, DBDocumentVersion> dbDocumentVersions,
        final @Nonnull ImmutableMap<ItemId, WorkstreamMessageId> parentWorkstreamMessages) {
      super(dbBeans);
      _dbVersions = dbDocumentVersions;
      _parentWorkstreamMessages = parentWorkstreamMessages;
    }

    public @Nonnull Map<DocumentId, DBDocumentVersion> getDbVersions() {
      return _dbVersions;
    }

    public @Nonnull ImmutableMap<ItemId, WorkstreamMessageId> getParentWorkstreamMessages() {
      return _parentWorkstreamMessages;
    }
  }

  @ParametersAreNonnullByDefault
  public static class AdditionalEntitySuggestData extends AdditionalSuggestData<DBEntity> {

    /**
     * Shared empty instance. Its maps are immutable, so it is safe to reuse as a constant.
     */
    public static final AdditionalEntitySuggestData EMPTY =
        new AdditionalEntitySuggestData(ImmutableMap.of(), ImmutableMap.of());
    /**
     * Parent entity details, keyed by entity id, for showing where a suggested entity lives.
     */
    private final ImmutableMap<EntityId, EntityInfo> _parentInfos;

    public AdditionalEntitySuggestData(
        final Map<CompoundId, DBEntity> dbBeans,
        final ImmutableMap<EntityId, EntityInfo> parentInfos) {
      super(dbBeans);
      _parentInfos = parentInfos;
    }

    public @Nonnull ImmutableMap<EntityId, EntityInfo> getParentInfos() {
      return _parentInfos;
    }
  }

  @ParametersAreNonnullByDefault
  public static class PersonAdditionalSuggestData extends AdditionalSuggestData<DBPerson> {

    /**
     * Shared empty instance. An empty multimap returns an empty list for any person.
     */
    public static final PersonAdditionalSuggestData EMPTY =
        new PersonAdditionalSuggestData(ImmutableMap.of(), ImmutableListMultimap.of());

    /**
     * A person can have several visible badge fields, and their order is kept. A person with no
     * entry has none visible.
     */
    private final ImmutableListMultimap<PersonId, BadgeField> _visibleFields;

    public PersonAdditionalSuggestData(
        final Map<CompoundId, DBPerson> dbBeans,
        final ImmutableListMultimap<PersonId, BadgeField> visibleFields) {
      super(dbBeans);
      _visibleFields = visibleFields;
    }

    public @Nonnull ImmutableListMultimap<PersonId, BadgeField> getVisibleFields() {
      return _visibleFields;
    }
  }

  public static class AdditionalWorkstreamSuggestData
      extends AdditionalSuggestData<DBWorkstreamMessage> {

    /**
     * Shared empty instance with immutable maps.
     */
    public static final AdditionalWorkstreamSuggestData EMPTY =
        new AdditionalWorkstreamSuggestData(ImmutableMap.of(), ImmutableMap.of());

    /**
     * Resolved message content, keyed by message id, alongside the raw DB rows held in the base
     * class.
     */
    private final Map<WorkstreamMessageId, WorkstreamMessage> _workstreamMessages;

    public AdditionalWorkstreamSuggestData(
        final @Nonnull Map<CompoundId, DBWorkstreamMessage> dbBeans,
        final @Nonnull Map<WorkstreamMessageId, WorkstreamMessage> workstreamMessages) {
      super(dbBeans);
      _workstreamMessages = workstreamMessages;
    }

    public @Nonnull Map<WorkstreamMessageId, WorkstreamMessage> getWorkstreamMessages() {
      return _workstreamMessages;
    }
  }
}
