/*
 * Turns federated search result entries into quick-search teasers by double dispatch. converter
 * builds a function whose applySafe asks each entry to accept a FederatedSearchResultEntryVisitor;
 * that visitor sends badge models on to a fresh SearchResultBadgeToSearchTeaserVisitor and yields
 * null for open search entries. The badge visitor has one method per badge kind, and each builds
 * the matching teaser from the model's id, name, modify date and found-in fields. Image URLs come
 * from UrlService and an icon from EntityConfigService where a kind needs them. The participant
 * map handed to converter is captured by every visitor it creates and is the only source for
 * resolving conversation participants, so it must hold every participant the results refer to.
 */
package de.braretix.connect.api.search.converter;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.message.model.Participant;
import de.braretix.connect.api.search.model.ChatSearchTeaser;
import de.braretix.connect.api.search.model.ConversationSearchTeaser;
import de.braretix.connect.api.search.model.DriveDocumentSearchTeaser;
import de.braretix.connect.api.search.model.EntitySearchTeaser;
import de.braretix.connect.api.search.model.GenericSearchTeaser;
import de.braretix.connect.api.search.model.NewsChannelSearchTeaser;
import de.braretix.connect.api.search.model.NewsPostSearchTeaser;
import de.braretix.connect.api.search.model.PersonSearchTeaser;
import de.braretix.connect.api.search.model.SearchTeaser;
import de.braretix.connect.api.search.model.WorkstreamMessageSearchTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.chat.shared.model.ChatType;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ConversationSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntryVisitor;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.OpenSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class who is responsible for converting {@link FederatedSearchResultEntry advanced search results} to
 * {@link SearchTeaser quick search teasers}.
 */
@Component
@ParametersAreNonnullByDefault
@SuppressWarnings("unchecked")
public class SearchTeaserConverterFactory {

    /**
     * Resolves the icon, keyed by entity type, whose enum name is put on entity teasers.
     */
    @Autowired
    private EntityConfigService _entityConfigService;
    /**
     * Builds user and entity image URLs and URL patterns from a badge model's logo.
     */
    @Autowired
    private UrlService _urlService;

    /**
     * Converts search-results in teasers for display in the quick search.
     *
     * @param participantMap map containing participants by profile id, used to resolve conversation participants
     */
    @Nonnull
    public Function<FederatedSearchResultEntry, SearchTeaser> converter(final ImmutableMap<ProfileId, Participant> participantMap) {
        // The returned function closes over participantMap, so one function serves a whole result
        // list that shares that map.
        return new NullPermeableFunction<FederatedSearchResultEntry, SearchTeaser>() {

            @Override
            protected SearchTeaser applySafe(final FederatedSearchResultEntry searchResultEntry) {
                // The entry picks the visitor method by its own kind; a new badge visitor is
                // created for each entry and holds only the participant map.
                SearchTeaser searchTeaser = searchResultEntry.invite(new FederatedSearchResultEntryVisitor<SearchTeaser>() {

                    @Override
                    public SearchTeaser visitSearchResultBadgeModel(final SearchResultBadgeModel<?, ?> badgeModel) {
                        return badgeModel.visit(new SearchResultBadgeToSearchTeaserVisitor(participantMap));
                    }

                    @Override
                    public SearchTeaser visitOpenSearchResultEntry(final OpenSearchResultEntry entry) {
                        // Open search entries have no teaser form, so they map to null and callers
                        // of the function must expect null results.
                        return null;
                    }
                });
                return searchTeaser;
            }
        };
    }

    /**
     * Non-static so that its methods can reach the outer factory's services and convertFields;
     * several of its methods return null or pass null for the image URL arguments.
     */
    @ParametersAreNonnullByDefault
    private class SearchResultBadgeToSearchTeaserVisitor implements SearchResultBadgeVisitor<SearchTeaser> {

        /**
         * Profile-keyed participant lookup, shared unchanged with the function that created this
         * visitor.
         */
        private final ImmutableMap<ProfileId, Participant> _participantMap;

        SearchResultBadgeToSearchTeaserVisitor(final ImmutableMap<ProfileId, Participant> participantMap) {
            _participantMap = participantMap;
        }

        @Override
        public SearchTeaser visitPerson(final PersonSearchResultBadgeModel person) {
            // The person model itself goes into the teaser, along with both image forms derived
            // from the same logo, so the URL and the pattern describe one image.
            return new PersonSearchTeaser(person, _urlService //
                .getUserImageUrl(person.getLogo()),
                _urlService.getUserImageUrlPattern(person.getLogo()),
                convertFields(person));
        }

        @Override
        public SearchTeaser visitEntity(final EntitySearchResultBadgeModel entity) {
            // The entity type feeds both the teaser's type string, via toString, and the icon
            // lookup, whose enum name is sent; the app id comes from the entity's own app.
            return new EntitySearchTeaser( //
                entity.getId(), //
                entity.getType().toString(), //
                entity.getName(), //
                _urlService.getEntityImageUrl(entity.getLogo()), //
                _urlService.getEntityImageUrlPattern(entity.getLogo()), //
                entity.getModifyDate(), //
                convertFields(entity),
                _entityConfigService.icon(entity.getType()).name(),
                entity.getApp().getAppId());
        }

        @Override
        public SearchTeaser visitWorkstream(final WorkstreamSearchResultBadgeModel workstream) {
            return new WorkstreamMessageSearchTeaser( //
                workstream, //
                convertFields(workstream));
        }

        @Override
        public SearchTeaser visitNewsPost(final NewsPostSearchResultBadgeModel model) {
            NewsPostId id = model.getId();
            // News posts carry no image, so both image arguments are null and no found-in fields
            // are attached; the type string here is taken from the id rather than the model.
            return new NewsPostSearchTeaser(id, id.getType().toString(), model.getName(), null, null, model.getModifyDate());
        }

        @Override
        public SearchTeaser visitNewsChannel(final NewsChannelSearchResultBadgeModel model) {
            NewsChannelId id = model.getId();
            // Same shape as news posts, but the type string is taken from the model and the
            // modify-date argument is also null.
            return new NewsChannelSearchTeaser(id, model.getType().toString(), model.getName(), null, null, null);
        }

        @Override
        public SearchTeaser visitConversation(final ConversationSearchResultBadgeModel conversation) {
            ConversationId conversationId = conversation.getId();
            ConversationType conversationType = conversation.getConversationType();
            if (conversationType == null) {
                // results without a conversation type get no teaser
                return null;
            }
            // The found-in values for "content" and "participants" are passed separately, each
            // null when the result was not found in that field; both participant sets are resolved
            // through the map, so an id missing from it makes the conversion throw.
            return new ConversationSearchTeaser(conversationId, //
                conversationId.getType().toString(), //
                conversation.getName(), //
                null, //
                null, //
                conversation.getModifyDate(), //
                conversationType, getFoundInFieldValue(conversation, "content"),
                getFoundInFieldValue(conversation, "participants"),
                getParticipants(_participantMap, conversation.getParticipants()),
                getParticipants(_participantMap, conversation.getDeletedParticipants()));
        }

        @Override
        public SearchTeaser visitChat(final ChatSearchResultBadgeModel chat) {
            ChatId chatId = chat.getId();
            ChatType chatType = chat.getChatType();
            if (chatType == null) {
                // results without a chat type get no teaser
                return null;
            }
            // Chats get only the shared teaser fields plus the chat type; no found-in fields or
            // participants are attached.
            return new ChatSearchTeaser(chatId, //
                chatId.getType().toString(), //
                chat.getName(), //
                null, //
                null, //
                chat.getModifyDate(), //
                chatType);
        }

        @Override
        public SearchTeaser visitDriveDocument(final DriveDocumentSearchResultBadgeModel document) {
            DriveDocumentId documentId = document.getId();
            // The type string is the document type's enum name rather than the id type, and the
            // app id is fixed to the drive app.
            return new DriveDocumentSearchTeaser(documentId, //
                document.getDocumentType().name(), //
                document.getName(), //
                null, //
                null, //
                document.getModifyDate(), //
                convertFields(document), //
                document.getFileSize(), //
                CoreApp.DRIVE.getAppId());
        }

        @Override
        public SearchTeaser visitWiki(final WikiSearchResultBadgeModel wiki) {
            ItemId wikiId = wiki.getId();
            // Wikis, chapters and articles all become generic teasers under the wiki app, told
            // apart only by their item type name.
            return new GenericSearchTeaser(wikiId, //
                wiki.getType().name(), //
                wiki.getName(), //
                null, //
                null, //
                wiki.getModifyDate(), //
                convertFields(wiki), //
                CoreApp.WIKI.getAppId());
        }

        @Override
        public SearchTeaser visitChapter(final ChapterSearchResultBadgeModel chapter) {
            ItemId chapterId = chapter.getId();
            return new GenericSearchTeaser(chapterId, //
                chapter.getType().name(), //
                chapter.getName(), //
                null, //
                null, //
                chapter.getModifyDate(), //
                convertFields(chapter), //
                CoreApp.WIKI.getAppId());
        }

        @Override
        public SearchTeaser visitArticle(final ArticleSearchResultBadgeModel article) {
            ItemId articleId = article.getId();
            return new GenericSearchTeaser(articleId, //
                article.getType().name(), //
                article.getName(), //
                null, //
                null, //
                article.getModifyDate(), //
                convertFields(article), //
                CoreApp.WIKI.getAppId());
        }

        /**
         * Returns the content list of the first found-in field whose name equals fieldName, or
         * null if none matches; a field with a null name never matches because the comparison
         * starts from fieldName. For example, fields [title, content] with fieldName "content"
         * give the second field's list.
         */
        @CheckForNull
        private ImmutableList<String> getFoundInFieldValue(final SearchResultBadgeModel<? extends SearchableId, ? extends Type> badgeModel,
            final String fieldName) {
            Collection<BadgeField> badgeFields = badgeModel.getFoundInFields();
            for (BadgeField badgeField : badgeFields) {
                if (fieldName.equals(badgeField.getName())) {
                    return badgeField.getContentList();
                }
            }
            return null;
        }

        @Nonnull
        private ImmutableSet<Participant> getParticipants(final ImmutableMap<ProfileId, Participant> participantMap,
            final ImmutableSet<PersonId> participantIds) {
            // Each person id is first turned into a profile id because the map is keyed by profile
            // id; the chain is lazy and runs only when toSet is called.
            Iterable<ProfileId> profileIds = FluentIterable.from(participantIds).transform(PersonId.AS_PROFILE_ID);
            // Functions.forMap throws IllegalArgumentException for a profile id absent from the
            // map, so every participant must be present. toSet keeps first-seen order and drops
            // duplicates: two ids that map to the same participant give one element.
            return FluentIterable.from(profileIds) //
                .transform(Functions.forMap(participantMap))//
                .toSet();
        }

    }

    /**
     * Builds a name-to-content map of the fields the result was found in, for teasers that carry
     * fields; with no fields it returns an empty map rather than null.
     */
    @Nonnull
    private ImmutableMap<String, ImmutableList<String>> convertFields(final SearchResultBadgeModel<? extends SearchableId, ? extends Type> badgeModel) {
        Collection<BadgeField> badgeFields = badgeModel.getFoundInFields();
        if (badgeFields.isEmpty()) {
            return ImmutableMap.of();
        }
        ImmutableMap.Builder<String, ImmutableList<String>> builder = ImmutableMap.builder();
        for (BadgeField badgeField : badgeFields) {
            String name = badgeField.getName();
            // Fields with an empty name are skipped, so [("content",[a]), ("",[b]), ("title",[c])]
            // becomes {content=[a], title=[c]}.
            if (!StringUtil.isEmpty(name)) {
                builder.put(name, badgeField.getContentList());
            }
        }
        // ImmutableMap.Builder rejects repeated keys when building, so two found-in fields with
        // the same name make this throw IllegalArgumentException.
        return builder.build();
    }
}
