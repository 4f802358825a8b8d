/*
 * Holds the results of the suggest step before further lookups: the base class maps each
 * CompoundId hit to its db bean, and one subclass per result type adds the maps that type needs,
 * such as document versions, parent entity infos, visible badge fields or workstream messages.
 * AdditionalData wraps these objects and reads from them. Each subclass has an EMPTY instance made
 * of empty Guava immutable collections, and constructors store maps as given, without copying.
 */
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
 * Additional data that needs lookups after the initial suggest
 *
 * @param <T> the matching db bean type for this data
 */
public abstract class AdditionalSuggestData<T> {

    /**
     * Db beans keyed by CompoundId, set once and returned as is by AdditionalData.getDBBeans,
     * which forwards here.
     */
    private final Map<CompoundId, T> _dbBeans;

    protected AdditionalSuggestData(@Nonnull final Map<CompoundId, T> dbBeans) {
        _dbBeans = dbBeans;
    }

    /**
     * @return all found db beans
     */
    @Nonnull
    public final Map<CompoundId, T> getDBBeans() {
        // Final, so subclasses cannot change how the bean map is returned.
        return _dbBeans;
    }

    /**
     * Additional data related to {@link DBDocument}
     */
    public static class AdditionalDocumentSuggestData extends AdditionalSuggestData<DBDocument> {
        /**
         * Shared no-results instance; its three ImmutableMaps throw UnsupportedOperationException
         * on mutation.
         */
        public static final AdditionalDocumentSuggestData EMPTY = new AdditionalDocumentSuggestData(ImmutableMap.of(), ImmutableMap.of(), ImmutableMap.of());

        /**
         * Versions are keyed by DocumentId while the beans are keyed by CompoundId, so a bean's
         * version is found through its document id.
         */
        private final Map<DocumentId, DBDocumentVersion> _dbVersions;
        /**
         * Maps child item ids to the workstream message that contains them; unlike _dbVersions it
         * is typed as Guava ImmutableMap.
         */
        private final ImmutableMap<ItemId, WorkstreamMessageId> _parentWorkstreamMessages;

        public AdditionalDocumentSuggestData(@Nonnull final Map<CompoundId, DBDocument> dbBeans,
                                             @Nonnull final Map<DocumentId, DBDocumentVersion> dbDocumentVersions,
                                             @Nonnull final ImmutableMap<ItemId, WorkstreamMessageId> parentWorkstreamMessages) {
            super(dbBeans);
            _dbVersions = dbDocumentVersions;
            _parentWorkstreamMessages = parentWorkstreamMessages;
        }

        /**
         * @return variable map of documentId to version
         */
        @Nonnull
        public Map<DocumentId, DBDocumentVersion> getDbVersions() {
            // AdditionalDocumentData.getDbVersions forwards here, so both return the same map.
            return _dbVersions;
        }

        /**
         * @return variable map of childrenIds to the workstream message id they are in
         */
        @Nonnull
        public ImmutableMap<ItemId, WorkstreamMessageId> getParentWorkstreamMessages() {
            return _parentWorkstreamMessages;
        }
    }

    /**
     * Additional data related to {@link DBEntity}
     */
    @ParametersAreNonnullByDefault
    public static class AdditionalEntitySuggestData extends AdditionalSuggestData<DBEntity> {
        public static final AdditionalEntitySuggestData EMPTY = new AdditionalEntitySuggestData(ImmutableMap.of(), ImmutableMap.of());

        /**
         * Parent entity info keyed by entity id; AdditionalEntityData keeps its own separate
         * parent map.
         */
        private final ImmutableMap<EntityId, EntityInfo> _parentInfos;

        public AdditionalEntitySuggestData(final Map<CompoundId, DBEntity> dbBeans,
                                           final ImmutableMap<EntityId, EntityInfo> parentInfos) {
            super(dbBeans);
            _parentInfos = parentInfos;
        }

        /**
         * @return one variable map of entityId to parent entityInfo
         */
        @Nonnull
        public ImmutableMap<EntityId, EntityInfo> getParentInfos() {
            return _parentInfos;
        }
    }

    /**
     * Suggest data for DBPerson results; ParametersAreNonnullByDefault marks the constructor
     * parameters as non-null without per-parameter annotations.
     */
    @ParametersAreNonnullByDefault
    public static class PersonAdditionalSuggestData extends AdditionalSuggestData<DBPerson> {
        public static final PersonAdditionalSuggestData EMPTY = new PersonAdditionalSuggestData(ImmutableMap.of(), ImmutableListMultimap.of());

        /**
         * Visible badge fields per person in list order; Guava returns an empty list for a person
         * with no entry.
         */
        private final ImmutableListMultimap<PersonId, BadgeField> _visibleFields;

        public PersonAdditionalSuggestData(final Map<CompoundId, DBPerson> dbBeans,
                                           final ImmutableListMultimap<PersonId, BadgeField> visibleFields) {
            super(dbBeans);
            _visibleFields = visibleFields;
        }

        /**
         * @return one variable map of personId to visible fields
         */
        @Nonnull
        public ImmutableListMultimap<PersonId, BadgeField> getVisibleFields() {
            return _visibleFields;
        }
    }

    /**
     * Additional data related to {@link DBWorkstreamMessage}
     */
    public static class AdditionalWorkstreamSuggestData extends AdditionalSuggestData<DBWorkstreamMessage> {
        public static final AdditionalWorkstreamSuggestData EMPTY = new AdditionalWorkstreamSuggestData(ImmutableMap.of(), ImmutableMap.of());

        /**
         * Workstream messages keyed by WorkstreamMessageId, kept next to the db beans, which are
         * keyed by CompoundId.
         */
        private final Map<WorkstreamMessageId, WorkstreamMessage> _workstreamMessages;

        public AdditionalWorkstreamSuggestData(@Nonnull final Map<CompoundId, DBWorkstreamMessage> dbBeans,
                                               @Nonnull final Map<WorkstreamMessageId, WorkstreamMessage> workstreamMessages) {
            super(dbBeans);
            _workstreamMessages = workstreamMessages;
        }

        /**
         * @return one variable map of workstreamMessageId to workstreamMessage
         */
        @Nonnull
        public Map<WorkstreamMessageId, WorkstreamMessage> getWorkstreamMessages() {
            // AdditionalWorkstreamData.getWorkstreamMessages forwards here, so both return the
            // same map.
            return _workstreamMessages;
        }
    }
}
