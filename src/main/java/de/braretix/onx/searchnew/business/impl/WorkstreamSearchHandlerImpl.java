/*
 * Turns search hits on workstream messages into badge models and suggest models, each returned as
 * an immutable map keyed by compound id. Both public entry points first load the data for the
 * whole batch at once. loadSuggestData fetches the DB rows for all hit ids and then the messages
 * for those rows, and loadBadgeData adds parent entity infos and person teasers on top of that.
 * The per-hit builders then only read from these maps. A hit without a DB row is left out of the
 * result, while missing message, parent or profile data only leaves the matching fields unset.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.business.AdditionalData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData;
import de.braretix.onx.searchnew.business.WorkstreamSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.DefaultWorkstreamMessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service to create {@link de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel}s for search results.
 *
 */
@Service
public class WorkstreamSearchHandlerImpl extends AbstractModuleSearchHandler<WorkstreamMessageId>
        implements WorkstreamSearchHandler {

    /**
     * Used only for warnings about hits that lack DB or message data.
     */
    private static final Logger LOG = LoggerFactory.getLogger(WorkstreamSearchHandlerImpl.class);

    /**
     * Supplies the DB rows and the message objects in loadSuggestData.
     */
    private final WorkstreamService _workstreamService;
    /**
     * Supplies the author and origin person teasers in loadBadgeData.
     */
    private final ProfileTeaserService _profileTeaserService;

    @Autowired
    @ParametersAreNonnullByDefault
    public WorkstreamSearchHandlerImpl(
            EntityService entityService,
            ProfileTeaserService profileTeaserService,
            WorkstreamService workstreamService) {
        // Registers this handler for the WORKSTREAM component type; getComponentType() later
        // passes it to applySearchData, and the base class's _entityService is used in
        // loadBadgeData.
        super(StaticComponentType.WORKSTREAM, entityService);
        _profileTeaserService = profileTeaserService;
        _workstreamService = workstreamService;
    }

    @Override
    protected WorkstreamMessageId createId(String stringId) {
        // The search index id string is parsed as a long and wrapped as a message id, the same way
        // the badge id is built in the per-hit builder.
        return new WorkstreamMessageId(CompoundId.parseLongId(stringId));
    }

    @Override
    public ImmutableMap<CompoundId, WorkstreamSearchResultBadgeModel>
        createSearchResultBadgeModel(
                Iterable<? extends CommonSearchResultModel> searchResultModel,
                AuthorizationCheckContextWithUserId authorizationContext) {
        // Empty input returns an empty map before any service is called.
        if (Iterables.isEmpty(searchResultModel)) {
            return ImmutableMap.of();
        }

        // All lookups run once for the whole batch, so building each badge below needs no further
        // service calls.
        final AdditionalData.AdditionalWorkstreamData additionalData = loadBadgeData(searchResultModel,
            authorizationContext);

        final ImmutableMap.Builder<CompoundId, WorkstreamSearchResultBadgeModel> result = ImmutableMap.builder();
        for (final CommonSearchResultModel model : searchResultModel) {
            final WorkstreamSearchResultBadgeModel badge = createSearchResultBadgeModel(model,
                additionalData);
            // A null badge means the hit had no DB row, so it is left out. The key comes from the
            // badge id; ImmutableMap.Builder.build throws IllegalArgumentException if two hits
            // yield the same id.
            if (badge != null) {
                result.put(CompoundId.of(badge.getId()), badge);
            }
        }

        return result.build();
    }

    @CheckForNull
    private static WorkstreamSearchResultBadgeModel
            createSearchResultBadgeModel(@Nonnull final CommonSearchResultModel searchResultModel,
                    @Nonnull final AdditionalData.AdditionalWorkstreamData additionalData) {
        // The key must match the CompoundId.of(w.getId()) keys that loadSuggestData puts into the
        // DB bean map, or every hit is skipped.
        final DBWorkstreamMessage dbBean = additionalData.getDBBeans().get(CompoundId.of(searchResultModel));
        if (dbBean == null) {
            LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
            return null;
        }
        final WorkstreamSearchResultBadgeModel searchBadge = new WorkstreamSearchResultBadgeModel();
        // Links parent, origin profile, message type and attachments before the name and common
        // fields are set.
        initDBData(searchBadge, searchResultModel, dbBean, additionalData);
        // Falls back to the concatenated content when the hit name is null or empty; for example,
        // a name of "" shows the content instead.
        searchBadge.setName(
                !Strings.isNullOrEmpty(searchResultModel.getName())
                        ? searchResultModel.getName()
                        : searchResultModel.getContentConcatenated());
        searchBadge.setCommonFields(searchResultModel);
        // loadBadgeData adds every DB row's author to the person ids, so the author is found
        // unless the teaser service returned no entry for that person.
        searchBadge.setAuthor(additionalData.getProfiles().get(dbBean.getAuthorId().asPersonId()));
        searchBadge.setId(new WorkstreamMessageId(CompoundId.parseLongId(searchResultModel.getId())));
        // The "... " delimiter is handed to addFoundInField for each indexed field.
        addFoundInData(searchBadge, searchResultModel, "... ");
        return searchBadge;
    }

    private static void
            initDBData(@Nonnull final WorkstreamSearchResultBadgeModel searchBadge,
                    @Nonnull final CommonSearchResultModel searchResultModel, @Nullable final
                            DBWorkstreamMessage dbBean,
                    @Nonnull final AdditionalData.AdditionalWorkstreamData additionalData) {
        // Guard for a missing row: the badge keeps only the fields set later by the caller.
        if (dbBean == null) {
            LOG.warn("No db data found for " + searchBadge.getName()
                    + "(" + searchBadge.getId() + "). Skipping setting db data.");
            return;
        }
        // A parent is linked only when the hit names one and its info is in the map that
        // loadBadgeData fetched with the caller's authorization context.
        final EntityId parentId = getIdOfNextEntityParent(searchResultModel);
        if (parentId != null) {
            final EntityInfo entityInfo = additionalData.getParents().get(parentId);
            if (entityInfo != null) {
                searchBadge.setLinkedEntities(ImmutableList.of(entityInfo));
            }
        }
        final ItemId dbOriginId = dbBean.getOriginItemId();
        // Only profile origins are linked; for any other item id the linked profile stays unset,
        // and it may be set to null when no teaser was loaded.
        if (dbOriginId instanceof ProfileId) {
            final ProfileId profileId = (ProfileId) dbOriginId;
            final PersonTeaserModel personTeaser = additionalData.getProfiles().get(
                    profileId.asPersonId());
            searchBadge.setLinkedProfile(personTeaser);
        }
        // The message is looked up by the DB row id and is absent when getMessages did not return
        // it for this context.
        final WorkstreamMessage message = additionalData
                .getWorkstreamMessages().get(dbBean.getId());
        if (message != null) {
            searchBadge.setWorkstreamMessageType(message.getType());
            if (message instanceof MicroblogPosting) {
                final MicroblogPosting posting = (MicroblogPosting) message;
                // Attachments are copied only from microblog postings and only when at least one
                // exists.
                if (!Iterables.isEmpty(posting.getAttachments())) {
                    searchBadge.setAttachments(posting.getAttachments());
                }
            }
        }
    }

    /**
     * Checks the hit for matches in content, name, comments, url_links and url_labels, in that
     * order.
     */
    private static void addFoundInData(@Nonnull final WorkstreamSearchResultBadgeModel searchResultBadgeModel,
            @Nonnull final CommonSearchResultModel searchResultModel, @Nonnull final String delimiter) {
        addFoundInField("content", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("name", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("comments", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("url_links", searchResultBadgeModel, searchResultModel, delimiter);
        addFoundInField("url_labels", searchResultBadgeModel, searchResultModel, delimiter);
    }

    @Nonnull
    private
            AdditionalData.AdditionalWorkstreamData
            loadBadgeData(@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList,
                    @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {
        // Badge data builds on suggest data, so badges and suggests share the same DB row and
        // message loading.
        final AdditionalSuggestData.AdditionalWorkstreamSuggestData suggestData =
                loadSuggestData(searchResultList, authorizationContext);
        final Map<CompoundId, DBWorkstreamMessage> dbBeans = suggestData.getDBBeans();
        // With no DB rows every badge would be skipped, so the entity and profile lookups are not
        // made.
        if (dbBeans.isEmpty()) {
            return AdditionalData.AdditionalWorkstreamData.EMPTY;
        }

        final ImmutableSet.Builder<EntityId> parentIds = ImmutableSet.builder();
        // Parent ids come from every hit, including hits without a DB row; the set builder removes
        // duplicates.
        for (final CommonSearchResultModel sr : searchResultList) {
            final EntityId parentId = getIdOfNextEntityParent(sr);
            if (parentId != null) {
                parentIds.add(parentId);
            }
        }
        final Map<EntityId, EntityInfo> parentMap = _entityService
                .getInfoMapByIds(parentIds.build(), authorizationContext);

        // The set ensures a person who is both author and origin profile is requested only once.
        final Set<PersonId> personIds = new HashSet<>();
        for (final DBWorkstreamMessage msg : dbBeans.values()) {
            final ItemId originId = msg.getOriginItemId();
            if (originId instanceof ProfileId) {
                personIds.add(((ProfileId) originId).asPersonId());
            }
            personIds.add(msg.getAuthorId().asPersonId());
        }
        final ImmutableMap<PersonId, PersonTeaserModel> profileMap = _profileTeaserService
                .getPersonTeasersByIds(personIds, authorizationContext);

        return new AdditionalData.AdditionalWorkstreamData(suggestData, parentMap, profileMap);
    }

    @Override
    public ImmutableMap<CompoundId, WorkstreamSuggest>
        createSearchResultSuggestModel(
                Iterable<? extends CommonSearchResultModel> searchResultModel,
                AuthorizationCheckContextWithUserId authorizationContext) {
        if (Iterables.isEmpty(searchResultModel)) {
            return ImmutableMap.of();
        }

        // Suggests need only the DB rows and messages, not the parents or profiles.
        final AdditionalSuggestData.AdditionalWorkstreamSuggestData additionalData = loadSuggestData(searchResultModel,
            authorizationContext);

        final ImmutableMap.Builder<CompoundId, WorkstreamSuggest> result = ImmutableMap.builder();
        for (final CommonSearchResultModel model : searchResultModel) {
            final WorkstreamSuggest suggest = createSearchResultSuggestModel(model, additionalData);
            if (suggest != null) {
                // The key comes from the id that the builder set on the suggest.
                result.put(CompoundId.of(suggest.getId()), suggest);
            }
        }

        return result.build();
    }

    @CheckForNull
    private WorkstreamSuggest createSearchResultSuggestModel(
            @Nonnull final CommonSearchResultModel searchResultModel,
            @Nonnull final AdditionalSuggestData.AdditionalWorkstreamSuggestData additionalWorkstreamData) {
        final WorkstreamSuggest suggest = new WorkstreamSuggest();
        // Fills the suggest's common fields from the hit before the workstream-specific fields are
        // set.
        applySearchData(searchResultModel,
                getComponentType(), suggest);
        final String title = searchResultModel.getName();
        // Same name-or-content fallback as the badge name, used here for the highlighted name.
        suggest.setHtmlHighlightedName(
                !Strings.isNullOrEmpty(title)
                        ? title
                        : searchResultModel.getContentConcatenated());
        final DBWorkstreamMessage dbWorkstreamMessage = additionalWorkstreamData.getDBBeans().get(CompoundId.of(
                searchResultModel));
        // As for badges, a hit without a DB row yields null and is left out; a hit with a row but
        // no message is kept without a message-based name.
        if (dbWorkstreamMessage == null) {
            LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
            return null;
        }
        final WorkstreamMessage workstreamMessage = additionalWorkstreamData
                .getWorkstreamMessages().get(dbWorkstreamMessage.getId());
        if (workstreamMessage == null) {
            LOG.warn("No workstream message data found for " + searchResultModel.getId() +
                    ". Skipping setting db data.");
            return suggest;
        }
        // Only microblog postings set a name, using the title when it is non-null and otherwise
        // the text; an empty title is kept because only null is checked. Other types fall to
        // handleDefault and leave the name unset. The visitor's return value is ignored.
        workstreamMessage.accept(new DefaultWorkstreamMessageVisitor<Object>() {
            @Override
            protected Object handleDefault(WorkstreamMessage m) {
                return this;
            }

            @Override
            public Object visitMicroblogPosting(MicroblogPosting m) {
                suggest.setName(m.getTitle() != null
                                ? m.getTitle()
                                : m.getText());
                return this;
            }
        });
        return suggest;
    }

    @Nonnull
    private
            AdditionalSuggestData.AdditionalWorkstreamSuggestData
            loadSuggestData(@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList,
                    @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {
        // Ids are taken from every hit through the base class's _getId, and ImmutableSet drops
        // duplicate ids.
        final ImmutableSet<WorkstreamMessageId> ids =
                ImmutableSet.copyOf(Iterables.transform(searchResultList, _getId));
        if (Iterables.isEmpty(ids)) {
            return AdditionalSuggestData.AdditionalWorkstreamSuggestData.EMPTY;
        }

        // DB rows are fetched by id. An empty result returns EMPTY, so getMessages is never called
        // with no rows.
        final ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> workstreamEntries =
                _workstreamService
                .getWorkstreamEntries(ids);
        if (workstreamEntries.isEmpty()) {
            return AdditionalSuggestData.AdditionalWorkstreamSuggestData.EMPTY;
        }
        // Re-keys the rows by CompoundId so the per-hit builders can look them up with
        // CompoundId.of(hit). Maps.uniqueIndex throws IllegalArgumentException if two rows give
        // the same key.
        final Map<CompoundId, DBWorkstreamMessage> dbBeans = Maps.uniqueIndex(
            workstreamEntries.values(), w -> CompoundId.of(w.getId()));
        // Messages are loaded from the DB rows with the caller's authorization context.
        final List<WorkstreamMessage> messages = _workstreamService.getMessages(
                dbBeans.values(), authorizationContext);
        // Indexes the messages by their own id, which matches the DB row ids used for lookups;
        // uniqueIndex throws on duplicate ids.
        final ImmutableMap<WorkstreamMessageId, WorkstreamMessage> messagesMap =
                Maps.uniqueIndex(messages, Identifiables.<WorkstreamMessageId> toId());

        return new AdditionalSuggestData.AdditionalWorkstreamSuggestData(dbBeans, messagesMap);

    }

}
