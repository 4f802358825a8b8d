/*
 * Pairs the result of the suggest step with data loaded afterwards for the same hits, with one
 * subclass for each of documents, entities, persons and workstream messages. The base class holds
 * the matching AdditionalSuggestData and exposes its db bean map. Each subclass adds its own
 * lookup maps, and the document and workstream subclasses also forward a typed getter to the
 * suggest data. Each subclass offers an EMPTY instance built from the suggest data's EMPTY and
 * empty Guava immutable collections. Constructors store the given maps as they are, without
 * copying or checks.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.db.DBDocument;
import de.braretix.onx.document.shared.model.db.DBDocumentVersion;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.AdditionalDocumentSuggestData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.AdditionalEntitySuggestData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.AdditionalWorkstreamSuggestData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData.PersonAdditionalSuggestData;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Additional data that needs lookups after the initial suggest
 *
 * @param <T> the matching db bean type for this data
 * @param <ASD> the specific AdditionalSuggestData 
 */
public abstract class AdditionalData<T, ASD extends AdditionalSuggestData<T>> {

    /**
     * Set once in the constructor; getDBBeans and the typed forwarding getters of the subclasses
     * read from it.
     */
    private final ASD _additionalSuggestData;

    /**
     * Protected, so only subclasses create instances; the ASD type parameter ties each subclass to
     * its own suggest data class.
     */
    protected AdditionalData(@Nonnull final ASD additionalSuggestData) {
        _additionalSuggestData = additionalSuggestData;
    }

    /**
     * @return the ids with their respective DBBean
     */
    @Nonnull
    public final Map<CompoundId, T> getDBBeans() {
        // Final and forwards to the suggest data, so every subclass returns the same map object
        // the suggest step produced, keyed by CompoundId.
        return getAdditionalSuggestData().getDBBeans();
    }

    /**
     * Returns the narrowed ASD type, which lets subclasses call type-specific getters such as
     * getDbVersions or getWorkstreamMessages without casts.
     */
    @Nonnull
    public ASD getAdditionalSuggestData() {
        return _additionalSuggestData;
    }

    /**
     * Additional data related to {@link DBDocument}
     */
    public static class AdditionalDocumentData extends AdditionalData<DBDocument, AdditionalSuggestData.AdditionalDocumentSuggestData> {

        /**
         * Shared instance for when there are no document results; its maps are Guava
         * ImmutableMaps, which throw UnsupportedOperationException on any mutation.
         */
        public static final AdditionalDocumentData EMPTY = new AdditionalDocumentData(AdditionalDocumentSuggestData.EMPTY, ImmutableMap.of(), ImmutableMap.of());

        /**
         * Parent entity info by entity id and person teaser data by person id; both maps are held
         * as given and are separate from the suggest data.
         */
        private final Map<EntityId, EntityInfo> _parents;
        private final Map<PersonId, PersonTeaserModel> _profiles;

        public AdditionalDocumentData(@Nonnull final AdditionalDocumentSuggestData additionalDocumentSuggestData,
                                      @Nonnull final Map<EntityId, EntityInfo> parentMap,
                                      @Nonnull final Map<PersonId, PersonTeaserModel> profileMap) {
            super(additionalDocumentSuggestData);
            _parents = parentMap;
            _profiles = profileMap;
        }

        /**
         * @return variable map of documentId to version
         */
        @Nonnull
        public Map<DocumentId, DBDocumentVersion> getDbVersions() {
            // Forwards to the suggest data, so the map is the one the suggest data holds, not a
            // copy.
            return getAdditionalSuggestData().getDbVersions();
        }

        /**
         * @return one variable map of parent entityInfo (teaser usage)
         */
        @Nonnull
        public Map<EntityId, EntityInfo> getParents() {
            return _parents;
        }

        /**
         * @return needed information for generating a teaser for the related {@link DBPerson} objects
         */
        @Nonnull
        public Map<PersonId, PersonTeaserModel> getProfiles() {
            return _profiles;
        }
    }

    /**
     * Additional data related to {@link DBEntity}
     */
    public static class AdditionalEntityData extends AdditionalData<DBEntity, AdditionalEntitySuggestData> {

        /**
         * Arguments in order: suggest data, teaser texts, parent infos, actions, entity versions,
         * public versions and children counts; all are empty Guava immutable collections here.
         */
        public static final AdditionalEntityData EMPTY = new AdditionalEntityData(AdditionalEntitySuggestData.EMPTY,
                ImmutableMap.of(), ImmutableMap.of(), ImmutableSetMultimap.of(), ImmutableMap.of(), ImmutableMap.of(), ImmutableMap.of());
        private final ImmutableMap<EntityId, String> _teaserTexts;
        /**
         * Separate from the parent map kept in AdditionalEntitySuggestData; getParentInfos on this
         * class returns this field, not the suggest data's map.
         */
        private final ImmutableMap<EntityId, EntityInfo> _parentInfos;
        /**
         * Keyed by Guava Optional rather than EntityId, so the multimap can also hold actions
         * under an absent key; as a set multimap it keeps each action at most once per key.
         */
        private final ImmutableSetMultimap<Optional<EntityId>, ? extends Action> _may;
        private final ImmutableMap<EntityId, EntityVersionClientModel> _entityVersions;
        /**
         * Same key and value types as _entityVersions; getVersions returns that map and
         * getPublicVersions this one, so swapping the two constructor arguments still compiles.
         */
        private final ImmutableMap<EntityId, EntityVersionClientModel> _publicVersions;
        /**
         * Children count per entity; for an id with no entry, ImmutableMap.get returns null rather
         * than zero.
         */
        private final ImmutableMap<EntityId, Long> _childrenCountMap;

        public AdditionalEntityData(@Nonnull final AdditionalEntitySuggestData suggestData,
                @Nonnull final ImmutableMap<EntityId, String> teaserTexts,
                @Nonnull final ImmutableMap<EntityId, EntityInfo> parentInfos,
                @Nonnull final ImmutableSetMultimap<Optional<EntityId>, ? extends Action> may,
                @Nonnull final ImmutableMap<EntityId, EntityVersionClientModel> entityVersions,
                @Nonnull final ImmutableMap<EntityId, EntityVersionClientModel> publicVersions,
                @Nonnull final ImmutableMap<EntityId, Long> childrenCountMap) {
            super(suggestData);
            _teaserTexts = teaserTexts;
            _parentInfos = parentInfos;
            _may = may;
            _entityVersions = entityVersions;
            _publicVersions = publicVersions;
            _childrenCountMap = childrenCountMap;
        }

        /**
         * @return one variable map of entityId to teaserText
         */
        @Nonnull
        public ImmutableMap<EntityId, String> getTeaserTexts() {
            return _teaserTexts;
        }

        /**
         * @return one variable map of parent entityInfo (teaser usage)
         */
        @Nonnull
        public ImmutableMap<EntityId, EntityInfo> getParentInfos() {
            return _parentInfos;
        }

        /**
         * @return one variable map of actions per entity
         */
        @Nonnull
        public ImmutableSetMultimap<Optional<EntityId>, ? extends Action> getMay() {
            return _may;
        }

        /**
         * @return variable map of entityId to version
         */
        @Nonnull
        public ImmutableMap<EntityId, EntityVersionClientModel> getVersions() {
            return _entityVersions;
        }

        /**
         * @return variable map of entityId to client model of the public version
         */
        @Nonnull
        public ImmutableMap<EntityId, EntityVersionClientModel> getPublicVersions() {
            return _publicVersions;
        }

        /**
         * @return variable map of entityId to children count in the hierarchy
         */
        @Nonnull
        public ImmutableMap<EntityId, Long> getChildrenCountMap() {
            return _childrenCountMap;
        }
    }

    /**
     * Additional data for DBPerson results: visible roles, visible badge fields, entity
     * memberships by person and an optional search context entity.
     */
    public static class PersonAdditionalData extends AdditionalData<DBPerson, PersonAdditionalSuggestData> {

        /**
         * The EMPTY instance passes null as entity info, so getSearchContextEntity returns null on
         * it.
         */
        public static final PersonAdditionalData EMPTY = new PersonAdditionalData(PersonAdditionalSuggestData.EMPTY,
                ImmutableSetMultimap.of(),
                ImmutableListMultimap.of(),
                ImmutableMap.of(), null);
        private final ImmutableSetMultimap<PersonId, PersonRole> _visibleRoles;
        /**
         * A list multimap keeps insertion order and duplicate entries per person; this map is held
         * apart from the visible fields in PersonAdditionalSuggestData.
         */
        private final ImmutableListMultimap<PersonId, BadgeField> _visibleProfileBadgeFields;
        private final Map<PersonId, EntityMemberWithPerson> _entityMembers;
        /**
         * Nullable, unlike the other fields; the constructor accepts null here.
         */
        private final EntityInfo _entityInfo;

        public PersonAdditionalData(@Nonnull final PersonAdditionalSuggestData suggestData,
                @Nonnull final ImmutableSetMultimap<PersonId, PersonRole> visibleRoles,
                @Nonnull final ImmutableListMultimap<PersonId, BadgeField> visibleProfileBadgeFields,
                @Nonnull final Map<PersonId, EntityMemberWithPerson> entityMembers,
                @Nullable final EntityInfo entityInfo) {
            super(suggestData);
            _visibleRoles = visibleRoles;
            _visibleProfileBadgeFields = visibleProfileBadgeFields;
            _entityMembers = entityMembers;
            _entityInfo = entityInfo;
        }

        /**
         * @return one variable map of PERSON id to the visible roles
         */
        @Nonnull
        public ImmutableSetMultimap<PersonId, PersonRole> getVisibleRoles() {
            return _visibleRoles;
        }

        /**
         * Guava multimaps return an empty list, not null, for a person id with no badge fields.
         */
        @Nonnull
        public ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields() {
            return _visibleProfileBadgeFields;
        }

        /**
         * @return one variable map of PERSON id to optional entityMember
         */
        @Nonnull
        public Map<PersonId, EntityMemberWithPerson> getEntityMembers() {
            // Plain Map, not a Guava immutable type, so whether it can be changed depends on what
            // the caller passed in.
            return _entityMembers;
        }

        /**
         * @return the searchContextEntity
         */
        @CheckForNull
        public EntityInfo getSearchContextEntity() {
            // May return null, as on EMPTY; callers must check before use.
            return _entityInfo;
        }


    }

    /**
     * Additional data related to {@link DBWorkstreamMessage}
     */
    public static class AdditionalWorkstreamData extends AdditionalData<DBWorkstreamMessage, AdditionalWorkstreamSuggestData> {

        /**
         * Shared instance for when there are no workstream message results, built from
         * AdditionalWorkstreamSuggestData.EMPTY and two empty immutable maps.
         */
        public static final AdditionalWorkstreamData EMPTY = new AdditionalWorkstreamData(AdditionalWorkstreamSuggestData.EMPTY, ImmutableMap.of(), ImmutableMap.of());

        private final Map<EntityId, EntityInfo> _parents;
        private final Map<PersonId, PersonTeaserModel> _profiles;

        public AdditionalWorkstreamData(@Nonnull final AdditionalWorkstreamSuggestData suggestData,
                                        @Nonnull final Map<EntityId, EntityInfo> parentsMap,
                                        @Nonnull final Map<PersonId, PersonTeaserModel> profileMap) {
            super(suggestData);
            _parents = parentsMap;
            _profiles = profileMap;
        }

        /**
         * @return one variable map of parent entityInfo (teaser usage)
         */
        @Nonnull
        public Map<EntityId, EntityInfo> getParents() {
            return _parents;
        }

        /**
         * @return one variable map of workstreamMessageId to workstreamMessage
         */
        @Nonnull
        public Map<WorkstreamMessageId, WorkstreamMessage> getWorkstreamMessages() {
            // Forwards to the suggest data; the messages are held there, not by this class.
            return getAdditionalSuggestData().getWorkstreamMessages();
        }

        /**
         * @return needed information for generating a teaser for the related {@link DBPerson} objects
         */
        @Nonnull
        public Map<PersonId, PersonTeaserModel> getProfiles() {
            return _profiles;
        }
    }
}
