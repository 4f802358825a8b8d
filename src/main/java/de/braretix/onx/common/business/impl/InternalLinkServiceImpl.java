package de.braretix.onx.common.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.common.business.BreadcrumbLinkService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.server.model.DocumentItem;
import de.braretix.onx.document.shared.server.model.DocumentVersionItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of interface {@link InternalLinkService}.
 */
@Service("internalLinkService")
@ParametersAreNonnullByDefault
public class InternalLinkServiceImpl implements InternalLinkService, BreadcrumbLinkService
{
    private static final String QUERY_PARAMETER_PREVIEW_DOCUMENT_ID = "previewDocumentId";
    private static final String QUERY_PARAMETER_PREVIEW_PARENT_ID = "previewParentId";

    @Autowired
    @VisibleForTesting
    ItemService _itemService;

    @Autowired
    @VisibleForTesting
    ServerUrlUtil _serverUrlUtil;

    @Autowired
    @VisibleForTesting
    I18nService _i18nService;

    @Autowired
    @VisibleForTesting
    PersonService _personService;

    @Autowired
    @VisibleForTesting
    EntityConfigService _entityConfigService;

    @Autowired
    @VisibleForTesting
    WorkstreamDataService _workstreamDataService;

    @Nonnull
    private Link makeAbsolute(final Link link)
    {
        final String href = link.getHrefOrEmpty();
        if (href.startsWith("#"))
        {
            link.setHref(makeURL(href));
        }
        return link;
    }

    @Override
    public String makeURL(final String token)
    {
        return makeAbsolute(token);
    }

    @Override
    public String makeURL(final String path, final String subdomain)
    {
        final String pathWithSlash = path.startsWith("/") ? path : "/" + path;
        return _serverUrlUtil.getSystemDomainPrefix(subdomain) + pathWithSlash;
    }

    @Override
    public String makePath(String token)
    {
        final String hashedToken = token.startsWith("#") ? token : "#" + token;
        return "/toro/resource/html" + hashedToken;
    }

    @Override
    public String addHost(String path)
    {
        final String pathWithSlash = path.startsWith("/") ? path : "/" + path;
        return hostWithContextPath(_serverUrlUtil) + pathWithSlash;
    }

    @Override
    public String addHostWithContextPath(final String path, @Nullable final String subdomain)
    {
        final String pathWithSlash = path.startsWith("/") ? path : "/" + path;
        return _serverUrlUtil.getSystemDomainPrefix(subdomain) + "/toro" + pathWithSlash;
    }

    @Override
    public String makeAbsolute(String token)
    {
        final String hashedToken = token.startsWith("#") ? token : "#" + token;
        return addHost("/resource/html" + hashedToken);
    }

    @Nonnull
    @VisibleForTesting
    static String hostWithContextPath(ServerUrlUtil serverUrlUtil)
    {
        final String basePath = serverUrlUtil.getSystemDomainPrefix();
        // it would be nice to get the context path from the web application
        // context instead of hard-coding it here
        return basePath + "/toro";
    }

    /**
     * Helper class to transform a JC item into an optional link.
     */
    private class LinkVisitor implements ItemVisitor<Optional<Link>>
    {

        private final AuthorizationCheckContextWithLocale _authorizationContext;
        private final LocalizedMessages _localizedMessages;

        public LinkVisitor(final AuthorizationCheckContextWithLocale authorizationContext)
        {
            _authorizationContext = authorizationContext;
            _localizedMessages = _i18nService.getLocalizedMessages(authorizationContext.getLocale());
        }

        @Override
        public Optional<Link> visit(final AlbumItem item)
        {
            if (!_authorizationContext.may(item, StaticAction.ALBUM_READ))
            {
                return notVisibleItem();
            }

            return Optional.of(link(item, _localizedMessages));
        }

        @Override
        public Optional<Link> visit(final AlbumImageItem item)
        {
            if (!_authorizationContext.may(item, StaticAction.ALBUM_READ))
            {
                return notVisibleItem();
            }

            return Optional.of(link(item, _localizedMessages));
        }

        @Override
        public Optional<Link> visit(final CommentItem item)
        {
            return linkToParent(item);
        }

        @Override
        public Optional<Link> visit(final EntityItem item)
        {
            if (!_authorizationContext.may(item, StaticEntityAction.ENTITY_READ_DETAILS))
            {
                return notVisibleItem();
            }
            return Optional.of(link(item));
        }

        @Override
        public Optional<Link> visit(final DocumentItem item)
        {
            return notVisibleItem();
        }

        @Override
        public Optional<Link> visit(final DocumentVersionItem item)
        {
            return linkToParent(item);
        }

        @Override
        public Optional<Link> visit(final ProfileItem profileItem)
        {
            if (!_authorizationContext.may(ProfileReadRole.of(profileItem.getId())))
            {
                return notVisibleItem();
            }

            return Optional.of(link(profileItem));
        }

        @Override
        public Optional<Link> visit(final StartpageItem item)
        {
            // a bit clunky but it is the easiest way to get links
            // for a start page...
            final Item<?> profileItem = _itemService.getById(item.getId().asPersonId().asProfileId());
            if (profileItem == null)
            {
                return Optional.absent();
            }
            return profileItem.accept(this);
        }

        @Override
        public Optional<Link> visit(final FeedItem item)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final RawEditorItem item)
        {
            return linkToParent(item);
        }

        @Override
        public Optional<Link> visit(final SurveyItem item)
        {
            if (!_authorizationContext.may(item, StaticAction.SURVEY_READ))
            {
                return notVisibleItem();
            }
            return Optional.of(link(item));
        }

        @Override
        public Optional<Link> visit(final VideolinkItem item)
        {
            if (!_authorizationContext.may(item, StaticAction.VIDEOLINK_READ))
            {
                return notVisibleItem();
            }
            return Optional.of(link(item));
        }

        @Override
        public Optional<Link> visit(final WikiBackupItem item)
        {
            return linkToParent(item);
        }

        @Override
        public Optional<Link> visit(final WikiEditorItem item)
        {
            return linkToParent(item);
        }

        @Override
        public Optional<Link> visit(final WikiVersionItem item)
        {
            return linkToParent(item);
        }

        @Override
        public Optional<Link> visit(final WorkstreamItem workstreamMessage)
        {
            return Optional.of(link(workstreamMessage, _localizedMessages, _authorizationContext));
        }

        @Override
        public Optional<Link> visit(final MultiWiki multiWiki)
        {
            return linkToParent(multiWiki);
        }

        @Override
        public Optional<Link> visit(final MultiWikiVersion multiWikiVersion)
        {
            return linkToParent(multiWikiVersion);
        }

        @Override
        public Optional<Link> visit(final MultiWikiVersionSection multiWikiSegment)
        {
            return linkToParent(multiWikiSegment);
        }

        @Override
        public Optional<Link> visit(final EntityVersionItem entityVersionItem)
        {
            return linkToParent(entityVersionItem);
        }

        @Nonnull
        private Optional<Link> linkToParent(@Nonnull final Item<?> item)
        {
            final ItemId parentId = item.getParentId();
            if (parentId == null)
            {
                return Optional.absent();
            }
            final Item<?> parent = _itemService.getById(parentId);
            if (parent == null)
            {
                return Optional.absent();
            }
            return parent.accept(this);
        }

        @Nonnull
        private Optional<Link> notVisibleItem()
        {
            return Optional.of(new Link(_localizedMessages.basicConstants().secretItem(), null));
        }

        @Override
        public Optional<Link> visit(final LinkItem link)
        {
            return Optional.of(new Link(link.getTitle(), link.getUrl()));
        }

        @Override
        public Optional<Link> visit(final ChatItem chatItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final Conversation conversation)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final ChatMessage chatMessage)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final PseudoEntityItem entityItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final DriveDocumentItem driveDocumentItem)
        {
            if (!_authorizationContext.may(driveDocumentItem, StaticAction.DOCUMENT_READ))
            {
                return notVisibleItem();
            }
            return Optional.of(
                new Link(
                    driveDocumentItem.getName(),
                    getDriveDocumentUrl(driveDocumentItem, LinkType.FRAGMENT)));
        }

        @Override
        public Optional<Link> visit(final TaskItem taskItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final TaskListItem taskListItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final DriveShareItem driveShareItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final DriveTempItem driveTempItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final TenantItem tenantItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final WikiItem wikiItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final ChapterItem chapterItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(final ArticleItem articleItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(PollItem pollItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(NewsPostItem newsPostItem)
        {
            return Optional.absent();
        }

        @Override
        public Optional<Link> visit(NewsChannelItem newsChannelItem)
        {
            return Optional.absent();
        }

    }

    @Override
    public Link linkToItem(
            final Item<?> item,
            final AuthorizationCheckContextWithLocale authorizationContext)
    {
        final Optional<Link> result = item.accept(new LinkVisitor(authorizationContext));
        if (!result.isPresent())
        {
            throw new IllegalStateException(
                    "Breadcrumb service did not return a result for given item");
        }
        return result.get();
    }

    @Nonnull
    private String createUrlForTokenIdAndParams(
            LinkType linkType,
            HistoryToken tokenId,
            String paramType,
            Object... params)
    {
        String token = TokenUtilServer.createToken(tokenId, paramType, params);
        return createUrlForToken(linkType, token);
    }

    @Nonnull
    private String createUrlForToken(final LinkType linkType, final String token)
    {
        switch (linkType)
        {
            case URL:
                return makeURL(token);
            case PATH:
                return makePath(token);
            case FRAGMENT:
                return "#" + token;
            default:
                throw new IllegalArgumentException("LinkType " + linkType + " is unknown");
        }
    }

    @Override
    public Link linkToItemAbsolute(
            final Item<?> item,
            final AuthorizationCheckContextWithLocale authorizationContext)
    {
        return makeAbsolute(linkToItem(item, authorizationContext));
    }

    @Override
    public String getImageUrl(AlbumImageId albumImageId, LinkType linkType)
    {
        return createUrlForTokenIdAndParams(linkType, HistoryToken.MDL_IMAGE, "LL", albumImageId);
    }

    @Override
    public String getAlbumUrl(AlbumId albumId, LinkType linkType)
    {
        return createUrlForTokenIdAndParams(linkType, HistoryToken.MDL_ALBUM, "L", albumId);
    }

    @Override
    public String getProfileUrl(PersonId personId, LinkType linkType)
    {
        if (personId == null)
        {
            return null;
        }

        final DBPerson person = _personService.getPersonById(personId);
        return getProfileUrl(person, linkType);
    }

    @Override
    public String getProfileUrl(DBPerson person, LinkType linkType)
    {
        if (person == null || person.isDeleted())
        {
            return null;
        }

        return createUrlForTokenIdAndParams(linkType, HistoryToken.PROFILE, "L", person.getId());
    }

    @Override
    public String getEntityUrl(EntityId entityId, LinkType linkType)
    {
        return createUrlForTokenIdAndParams(linkType, HistoryToken.ENTITY, "L", entityId);

    }

    @Override
    public String getDocumentUrl(final DocumentId doc, LinkType linkType)
    {
        return createUrlForTokenIdAndParams(linkType, HistoryToken.MDL_DOCUMENT, "L", doc);
    }

    @Override
    public String getWorkstreamAttachmentUrl(
            final WorkstreamMessageId workstreamMessageId,
            final JCMediaContentId id)
    {
        return id.accept(new JCMediaContentId.Visitor<String>()
        {

            @Override
            public String visit(VideolinkId videolinkId)
            {
                return "";
            }

            @Override
            public String visit(AlbumImageId albumImageId)
            {
                return "";
            }

            @Override
            public String visit(DriveDocumentId driveDocumentId)
            {
                String tokenForWorkstreamMessage =
                    TokenUtilServer.createToken(HistoryToken.WORKSTREAM_ITEM, "L", workstreamMessageId);

                String tokenForPreview =
                    String.format(
                        "%s?%s=%s&%s=%s",
                        tokenForWorkstreamMessage,
                        QUERY_PARAMETER_PREVIEW_DOCUMENT_ID,
                        driveDocumentId.getId(),
                        QUERY_PARAMETER_PREVIEW_PARENT_ID,
                        TokenUtilServer.encodeParam(workstreamMessageId.toItemId().asString()));

                return createUrlForToken(LinkType.URL, tokenForPreview);
            }
        });

    }

    @Override
    public String getVideoUrl(VideolinkId id, LinkType linkType)
    {
        return createUrlForTokenIdAndParams(linkType, HistoryToken.MDL_VIDEO_LINK, "L", id);
    }

    @Override
    public String getUrlForMicroblogEntry(final WorkstreamMessageId id, LinkType linkType)
    {
        return createUrlForTokenIdAndParams(linkType, HistoryToken.WORKSTREAM_ITEM, "L", id);

    }

    @Override
    public String getSurveyUrl(final SurveyId surveyId, LinkType linkType)
    {
        return createUrlForTokenIdAndParams(linkType, HistoryToken.SURVEY, "L", surveyId);
    }

    @Override
    public Link link(
            final AlbumItem item,
            final LocalizedMessages localizedMessages)
    {
        final String title = item.getAlbum().getTitle();
        final String text =
                StringUtils.isEmpty(title)
                        ? localizedMessages.albumConstants().album()
                        : title;
        return new Link(text, getAlbumUrl(item.getId(), LinkType.FRAGMENT));
    }

    @Override
    public Link link(
            final AlbumImageItem item,
            final LocalizedMessages localizedMessages)
    {
        final String title = item.getAlbumImage().getTitle();
        final String text =
                StringUtils.isEmpty(title)
                        ? localizedMessages.albumConstants().picture()
                        : title;
        return new Link(text, getImageUrl(item.getId(), LinkType.FRAGMENT));
    }

    @Override
    public Link link(final EntityItem item)
    {
        return new Link(item.getEntity().getName(), getEntityUrl(item.getId(), LinkType.FRAGMENT));
    }

    @Override
    public Link link(final ProfileItem profileItem)
    {
        return new Link(
            _personService.getAnnotatedName(profileItem.getPerson()).toString(),
            getProfileUrl(profileItem.getPerson(), LinkType.FRAGMENT));
    }

    @Override
    public Link link(final SurveyItem item)
    {
        return new Link(item.getSurvey().getTitle(), getSurveyUrl(item.getId(), LinkType.FRAGMENT));
    }

    @Override
    public Link link(final VideolinkItem item)
    {
        return new Link(item.getLink().getTitle(), getVideoUrl(item.getId(), LinkType.FRAGMENT));
    }

    @Override
    public Link link(
            final WorkstreamItem workstreamMessage,
            final LocalizedMessages localizedMessages,
            final AuthorizationCheckContextWithLocale authorizationContext)
    {
        final String text =
                workstreamMessage.getType() == WorkstreamMessageType.MICROBLOG_POSTING
                        ? localizedMessages.workstreamConstants().microblogPosting()
                        : localizedMessages.workstreamConstants().activityMessage();

        if (authorizationContext.may(workstreamMessage, StaticAction.WORKSTREAM_READ))
        {
            return new Link(
                    text,
                    getUrlForMicroblogEntry(workstreamMessage.getId(), LinkType.FRAGMENT));
        }
        else
        {
            return new Link(text, null);
        }
    }

    @Override
    public String makeRelativeUrlAbsolute(String url) throws MalformedURLException
    {
        return new URL(new URL(_serverUrlUtil.getDynamicResourcePrefixWithSystemDomain()), url)
            .toExternalForm();
    }

    @Override
    public String getDriveDocumentUrl(DriveDocumentId documentId, LinkType linkType)
    {
        final Item<? extends DriveDocumentId> item = _itemService.getById(documentId);
        if (item == null)
        {
            return "";
        }
        return getDriveDocumentUrl((DriveDocumentItem)item, linkType);
    }

    @Override
    public String getDriveDocumentUrl(final DriveDocumentItem document, final LinkType linkType)
    {
        final ItemId contextParentId = getContextItemId(document);
        if (contextParentId instanceof EntityId)
        {
            return createUrlForTokenIdAndParams(
                linkType,
                HistoryToken.ENTITY,
                "LSSSLSLS",
                /* L: EntityId */
                contextParentId,
                /* S: EntityTab */
                StaticEntityTab.DOCUMENTS.getName(),
                /* S */
                null,
                /* S */
                null,
                /* L */
                null,
                /* S */
                null,
                /* L: itemId */
                contextParentId,
                /* S: URL suffix */
                "/file/" + document.getId().getId()).replaceAll("%2F", "/");
        }
        else
        {
            return createUrlForToken(linkType, "/drive/file/" + document.getId().getId());
        }
    }

    @Nonnull
    private ItemId getContextItemId(DriveDocumentItem item)
    {
        if (item.getParentId() instanceof WorkstreamMessageId)
        {
            WorkstreamMessageId messageId = (WorkstreamMessageId)item.getParentId();
            DBWorkstreamMessage message =
                _workstreamDataService.getEntries(ImmutableSet.of(messageId)).get(messageId);
            if (message != null)
            {
                return message.getOriginItemId();
            }
        }
        return item.getParentId();
    }

    @Override
    public String getDriveDocumentCommentsUrl(final DriveDocumentItem document,
            final LinkType linkType)
    {
        return getDriveDocumentUrl(document, linkType) + "/comments";
    }
}
