/*
 * Turns search suggest models into suggest teasers. converter returns a function that sends each
 * model through a SearchSuggestModelVisitor, and each visit method hands off to one private
 * builder per suggest kind. Most kinds become a plain SuggestTeaser carrying the id, an ItemType
 * name, the name, the highlighted name and a fixed core-app id. Persons, entities and drive
 * documents get richer subclasses, built with the injected URL, presence, icon and document
 * services. The presence flag and authorization context given to converter are used only in the
 * person branch.
 */
package de.braretix.connect.api.search.converter;

import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.search.model.DocumentSuggestTeaser;
import de.braretix.connect.api.search.model.DynamicPersonField;
import de.braretix.connect.api.search.model.EntitySuggestTeaser;
import de.braretix.connect.api.search.model.FolderSuggestTeaser;
import de.braretix.connect.api.search.model.PersonSuggestTeaser;
import de.braretix.connect.api.search.model.ShareSuggestTeaser;
import de.braretix.connect.api.search.model.SuggestTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.ConversationSuggest;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.NewsChannelSuggest;
import de.braretix.onx.searchnew.shared.model.NewsPostSuggest;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converting Suggests to SuggestTeaser POJO's
 */
@Component
@ParametersAreNonnullByDefault
public class SuggestTeaserConverterFactory {

    /**
     * Supplies user and entity image URLs and URL patterns from a suggest's logo.
     */
    @Autowired
    private UrlService _urlService;
    /**
     * Looks up a person's chat presence; consulted only when the converter was built with presence
     * enabled.
     */
    @Autowired
    private XmppService _xmppService;
    /**
     * Maps an entity type to the icon whose enum name is sent on entity teasers.
     */
    @Autowired
    private EntityConfigService _entityConfigService;
    /**
     * Finds the file type, and with it the extension, for drive file teasers.
     */
    @Autowired
    private DocumentService _documentService;

    /**
     * includePersonJabberPresence and authContext are captured by the returned function and passed
     * to personTeaser for each person suggest, so one function applies the same presence setting
     * to a whole list.
     */
    @Nonnull
    public Function<SuggestModel<?, ?>, SuggestTeaser> converter(final boolean includePersonJabberPresence,
        final AuthorizationContext authContext) {
        return new NullPermeableFunction<SuggestModel<?, ?>, SuggestTeaser>() {

            @Override
            protected SuggestTeaser applySafe(final SuggestModel<?, ?> suggest) {
                // A new visitor is built for each suggest; each visit method only delegates to the
                // matching helper below, which keeps all teaser construction in those helpers.
                SuggestTeaser result = suggest.visit(new SearchSuggestModelVisitor<SuggestTeaser>() {

                    @Override
                    public SuggestTeaser visitWorkstream(final WorkstreamSuggest workstream) {
                        return workstreamTeaser(workstream);
                    }

                    @Override
                    public SuggestTeaser visitNewsPost(final NewsPostSuggest suggest) {
                        return newsPostTeaser(suggest);
                    }

                    @CheckForNull
                    @Override
                    public SuggestTeaser visitNewsChannel(final NewsChannelSuggest suggest) {
                        return newsChannelTeaser(suggest);
                    }

                    @Override
                    public SuggestTeaser visitPerson(final PersonSuggest person) {
                        return personTeaser(person, includePersonJabberPresence, authContext);
                    }

                    @Override
                    public SuggestTeaser visitEntity(final EntitySuggest entity) {
                        return entityTeaser(entity);
                    }

                    @Override
                    public SuggestTeaser visitConversation(final ConversationSuggest conversation) {
                        return conversationTeaser(conversation);
                    }

                    @Override
                    public SuggestTeaser visitChat(final ChatSuggest chat) {
                        return chatTeaser(chat);
                    }

                    @Override
                    public SuggestTeaser visitDriveDocument(final DriveDocumentSuggest document) {
                        return driveDocumentTeaser(document);
                    }

                    @Override
                    public SuggestTeaser visitWiki(final WikiSuggest wiki) {
                        return wikiTeaser(wiki);
                    }

                    @Override
                    public SuggestTeaser visitChapter(final ChapterSuggest chapter) {
                        return chapterTeaser(chapter);
                    }

                    @Override
                    public SuggestTeaser visitArticle(final ArticleSuggest article) {
                        return articleTeaser(article);
                    }
                });
                return result;
            }
        };
    }

    @Nonnull
    private SuggestTeaser workstreamTeaser(final WorkstreamSuggest suggest) {
        // Workstream messages are listed under the news app; every plain teaser built in this
        // class passes null for the two trailing arguments.
        return new SuggestTeaser(suggest.getId(),
            ItemType.WORKSTREAM_MESSAGE.name(),
            suggest.getName(),
            suggest.getHtmlHighlightedName(),
            CoreApp.NEWS.getAppId(),
            null, null);
    }

    @Nonnull
    private SuggestTeaser personTeaser(final PersonSuggest person,
        final boolean includePresence,
        final AuthorizationContext authContext) {
        // Presence is fetched only when includePresence is true and is null otherwise, so turning
        // it off saves one XmppService call per person suggest.
        return new PersonSuggestTeaser(
            person,
            _urlService.getUserImageUrl(person.getLogo()),
            _urlService.getUserImageUrlPattern(person.getLogo()),
            includePresence ? _xmppService.getPresenceByUserId(person.getId(), authContext) : null,
            convertDynamicFields(person.getVisibleFields()));
    }

    @Nonnull
    private SuggestTeaser entityTeaser(final EntitySuggest suggest) {
        EntityId id = suggest.getId();
        // The start date is normalized against the suggest's own time zone before it goes into the
        // teaser.
        Date startAt = DateUtil.normalizeDateWithoutTimezone(suggest.getStartAt(), suggest.getTimeZone());
        // The entity type supplies both the icon looked up here and the teaser's type string.
        IconType icon = _entityConfigService.icon(suggest.getEntityType());
        return new EntitySuggestTeaser(id,
            suggest.getEntityType().toString(),
            suggest.getName(),
            suggest.getHtmlHighlightedName(),
            _urlService.getEntityImageUrl(suggest.getLogo()),
            _urlService.getEntityImageUrlPattern(suggest.getLogo()),
            startAt,
            icon.name(),
            suggest.getApp().getAppId());
    }

    @Nonnull
    private SuggestTeaser conversationTeaser(final ConversationSuggest suggest) {
        // Conversations and chats both point at the conversations app and differ only in their
        // item type name.
        return new SuggestTeaser(suggest.getId(),
            ItemType.CONVERSATION.name(),
            suggest.getName(),
            suggest.getHtmlHighlightedName(),
            CoreApp.CONVERSATIONS.getAppId(),
            null, null);
    }

    @Nonnull
    private SuggestTeaser newsPostTeaser(final NewsPostSuggest suggest) {
        // News posts and channels share the news app with workstream messages and are told apart
        // by the POST and CHANNEL item types.
        return new SuggestTeaser(suggest.getId(),
            ItemType.POST.name(),
            suggest.getName(),
            suggest.getHtmlHighlightedName(),
            CoreApp.NEWS.getAppId(),
            null, null);
    }

    private SuggestTeaser newsChannelTeaser(final NewsChannelSuggest suggest) {
        return new SuggestTeaser(suggest.getId(),
            ItemType.CHANNEL.name(),
                suggest.getName(),
                suggest.getHtmlHighlightedName(),
                CoreApp.NEWS.getAppId(),
                null, null);
    }

    @Nonnull
    private SuggestTeaser chatTeaser(final ChatSuggest suggest) {
        return new SuggestTeaser(suggest.getId(),
            ItemType.CHAT.name(),
            suggest.getName(),
            suggest.getHtmlHighlightedName(),
            CoreApp.CONVERSATIONS.getAppId(),
            null, null);
    }

    @Nonnull
    private SuggestTeaser driveDocumentTeaser(final DriveDocumentSuggest suggest) {

        // The parent id decides between folder and share, and only for documents that are not
        // files.
        ItemId parentId = suggest.getParentId();

        // The FILE constant is compared first, so a null document type falls through to the folder
        // or share branches instead of throwing; a file always becomes a document teaser, even
        // when it has a parent.
        if (DriveDocumentSearchResultBadgeModel.DocumentType.FILE.equals(suggest.getDocumentType())) {
            // The extension comes from the file type that DocumentService finds for the suggest's
            // mime type and file name.
            String extension = _documentService.getFileTypeByMimeTypeOrFileName(suggest.getMimeType(), suggest.getName()).getExtension();
            return new DocumentSuggestTeaser(
                suggest.getId(),
                suggest.getName(),
                suggest.getHtmlHighlightedName(),
                suggest.getFileSize(),
                suggest.getModifyDate(),
                extension);
        } else if (parentId != null) {
            // A non-file with a parent becomes a folder teaser that keeps its parent id.
            return new FolderSuggestTeaser(
                suggest.getId(),
                parentId,
                suggest.getName(),
                suggest.getHtmlHighlightedName());
        } else {
            // A non-file without a parent becomes a share teaser, carrying only the id and the two
            // names.
            return new ShareSuggestTeaser(
                suggest.getId(),
                suggest.getName(),
                suggest.getHtmlHighlightedName());
        }
    }

    /**
     * Copies each visible badge field's name, content and type into a DynamicPersonField in the
     * same order; an empty input gives an empty list.
     */
    @Nonnull
    private ImmutableList<DynamicPersonField> convertDynamicFields(final ImmutableList<BadgeField> visibleFields) {
        return FluentIterable.from(visibleFields).transform(badgeField -> new DynamicPersonField(badgeField.getName(), badgeField.getContent(), badgeField.getType())).toList();
    }
    @Nonnull
    private SuggestTeaser wikiTeaser(final WikiSuggest suggest) {
        // Wikis, chapters and articles all use the wiki app and are told apart by the WIKI_WIKI,
        // WIKI_CHAPTER and WIKI_ARTICLE type names.
        return new SuggestTeaser(suggest.getId(),
                ItemType.WIKI_WIKI.name(),
                suggest.getName(),
                suggest.getHtmlHighlightedName(),
                CoreApp.WIKI.getAppId(),
                null, null);
    }

    @Nonnull
    private SuggestTeaser chapterTeaser(final ChapterSuggest suggest) {
        return new SuggestTeaser(suggest.getId(),
                ItemType.WIKI_CHAPTER.name(),
                suggest.getName(),
                suggest.getHtmlHighlightedName(),
                CoreApp.WIKI.getAppId(),
                null, null);
    }

    @Nonnull
    private SuggestTeaser articleTeaser(final ArticleSuggest suggest) {
        return new SuggestTeaser(suggest.getId(),
                ItemType.WIKI_ARTICLE.name(),
                suggest.getName(),
                suggest.getHtmlHighlightedName(),
                CoreApp.WIKI.getAppId(),
                null, null);
    }
}
