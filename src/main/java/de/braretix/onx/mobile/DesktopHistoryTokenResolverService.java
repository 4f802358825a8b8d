/*
 * Turns desktop web-client navigation tokens, such as "#/drive/file/..." or "#!..." fragments, and
 * same-server desktop URLs into ResolvedDesktopHistoryToken values that say what a link points to.
 * resolveTokenFromUrl first pulls a token out of a URL. resolveToken then runs a chain of
 * regex-based resolvers, each returning null when its pattern does not apply, and ends with the
 * general history-token parser, whose parsed token is dispatched to a visitor. The visitor turns
 * numeric ids into global ids. For an entity link that carries a hash, it asks EntityAnchorService
 * which components the anchor names. A token nothing can resolve comes back from resolveToken as
 * INVALID rather than null.
 */
package de.braretix.onx.mobile;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.Functions;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.HistoryTokenParser.TokenParam;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryToken;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryTokenType;
import de.braretix.onx.tasks.shared.model.StaticTaskFilterIds;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListFilterId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Its only instance fields are the two injected collaborators, and the patterns are static, so no
 * state is kept between calls; each history-token parse gets its own visitor.
 */
@ParametersAreNonnullByDefault
@Service
public class DesktopHistoryTokenResolverService {

    /**
     * Used with matches(), so the whole token must be "/drive/file/" or "/drive/folder/" followed
     * only by hex digits and dashes. For example "#/drive/folder/ab-12" gives group 1 "folder" and
     * group 2 "ab-12", while any trailing query makes it fail. The id group may be empty.
     */
    private static final Pattern DRIVE_URL = Pattern
        .compile("^#?/drive/(file|folder)/([0-9A-Fa-f-]*)");
    /**
     * Matches only the exact token "/drive/shares", with or without a leading "#", since matches()
     * leaves no room for a suffix.
     */
    private static final Pattern DRIVE_SHARES_URL = Pattern.compile("^#?/drive/shares");
    /**
     * The leading and trailing ".*" let the parameter sit anywhere, so any token containing
     * "?previewDocumentId=" followed by hex digits and dashes matches, whatever its path.
     */
    private static final Pattern DRIVE_PREVIEW_URL = Pattern
        .compile(".*\\?previewDocumentId=([0-9A-Fa-f-]*).*");
    /**
     * Applied with matches() to the last history-token parameter, which must be exactly "/folder/"
     * plus a hex-and-dash id.
     */
    private static final Pattern ENTITY_FOLDER_URL = Pattern.compile("/folder/([0-9A-Fa-f-]*)");
    /**
     * "\\?*" swallows any number of question marks, so "#/homescreen?notification" captures
     * "notification" and "#/homescreen" captures an empty string. Any other text after
     * "homescreen" is captured as well.
     */
    private static final Pattern HOMESCREEN_URL = Pattern.compile("^#?/homescreen\\?*(.*)");

    /**
     * Group 2 is optional, so "#/archivednews/channel" matches with group 2 null.
     */
    private static final Pattern LEGACY_NEWS_URL = Pattern
        .compile("^#?/archivednews/(feed|channel|posts)/?(.+)?");
    /**
     * The final "/.*" demands at least one slash after the section, and the greedy group 2 stops
     * at the last slash. "#/news/posts/p1/x" yields "p1", "#/news/posts/a/b/c" yields "a/b", and
     * "#/news/channel/" yields group 2 null by backtracking. "#/news/feed" without a trailing
     * slash does not match at all.
     */
    private static final Pattern NEWS_URL = Pattern
        .compile("^#?/news/(feed|channel|posts)/?(.+)?/.*");
    /**
     * Group 1 is one path segment holding the filter name or list id; group 2 is whatever follows
     * an optional slash, or null.
     */
    private static final Pattern TASKS_URL = Pattern.compile("^#?/tasks/filter/([^/]+)/?(.+)?");
    /**
     * Both groups are optional, so bare "#/wiki" matches with group 1 null. Because the slash
     * after "wiki" is optional too, "#/wikifoo" matches with group 1 null and group 2 "foo".
     */
    private static final Pattern WIKI_URL = Pattern
        .compile("^#?/wiki/?(wikis|chapters|articles)?/?(.+)?");
    /**
     * Group 2 is written "(.*)?", so for "#/people/users" it is an empty string rather than null.
     */
    private static final Pattern PEOPLE_URL = Pattern
        .compile("^#?/people/(profile|groups|users)/?(.*)?");
    /**
     * Group 1 is an empty string, not null, for "#/chat" and "#/chat/".
     */
    private static final Pattern CHAT_URL = Pattern.compile("^#?/chat/?(.*)?");

    private final EntityAnchorService _entityAnchorService;
    /**
     * Supplies the system domain prefix that absolute URLs must start with to pass isSameHost.
     */
    private final ServerUrlUtil _serverUrlUtil;

    @Autowired
    public DesktopHistoryTokenResolverService(
        final EntityAnchorService entityAnchorService,
        final ServerUrlUtil serverUrlUtil) {
        _entityAnchorService = entityAnchorService;
        _serverUrlUtil = serverUrlUtil;
    }

    /**
     * Visitor over one parsed history token, choosing a result per token kind. It reads parameters
     * and hash from the parser it was built with, not from the HistoryToken argument, so it must
     * be built with the same parser that produced the visited token.
     */
    @ParametersAreNonnullByDefault
    private class ResolveHistoryTokenVisitor implements
        HistoryToken.Visitor<ResolvedDesktopHistoryToken> {

        private final HistoryTokenParser _parsedToken;
        /**
         * Passed unchanged to EntityAnchorService.getComponentsForHash for the anchor lookup.
         */
        private final AuthorizationCheckContext _authContext;

        ResolveHistoryTokenVisitor(
            final HistoryTokenParser parsedToken,
            final AuthorizationCheckContext authContext) {
            _parsedToken = parsedToken;
            _authContext = authContext;
        }

        /**
         * Reads the first parameter as a long and builds a GlobalId of the given item type. A
         * missing parameter, a null from asLong or a NumberFormatException inside the try block
         * each give INVALID. Non-entity ids resolve straight to RESOURCE; entity ids go on to
         * createResolvedTokenForGlobalId for folder and anchor handling.
         */
        @Nonnull
        private ResolvedDesktopHistoryToken resolveToGlobalId(final ItemType itemType) {
            final List<TokenParam> tokenParams = _parsedToken.getParams();
            if (tokenParams.size() < 1) {
                return ResolvedDesktopHistoryToken.INVALID;
            } else {
                try {
                    final Long id = tokenParams.get(0).asLong();
                    if (id == null) {
                        return ResolvedDesktopHistoryToken.INVALID;
                    }
                    final GlobalId itemId = GlobalId.create(id, itemType);

                    // The branch follows the runtime type GlobalId.create returns, not the
                    // itemType argument.
                    if (!(itemId instanceof EntityId)) {
                        return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.RESOURCE, itemId);
                    } else {
                        return createResolvedTokenForGlobalId((EntityId) itemId);
                    }
                } catch (final NumberFormatException e) {
                    return ResolvedDesktopHistoryToken.INVALID;
                }
            }
        }

        /**
         * Two special cases come before the plain RESOURCE result. A link into a folder of the
         * entity's documents tab yields FOLDER, and this check runs first, so such a link ignores
         * any hash. Otherwise, a present hash turns the result into an AnchorToken carrying the
         * matched component names.
         */
        @Nonnull
        private ResolvedDesktopHistoryToken createResolvedTokenForGlobalId(
            final EntityId entityId) {
            final List<TokenParam> params = _parsedToken.getParams();
            // More than two parameters are needed so the tab name at index 1 and the folder path
            // at the last index are different entries. For example, ["42", "DOCUMENTS",
            // "/folder/ab12"] yields FOLDER with id "ab12". If the last parameter is not exactly a
            // folder path, resolution falls through to the hash check.
            if ((params.size() > 2) && StaticEntityTab.DOCUMENTS.name()
                .equals(params.get(1).asString())) {
                final Matcher folderMatcher = ENTITY_FOLDER_URL.matcher(Iterables.getLast(params).asString());
                if (folderMatcher.matches()) {
                    return new ResolvedDesktopHistoryToken(
                        ResolvedDesktopHistoryTokenType.FOLDER,
                        new DriveDocumentId(folderMatcher
                            .group(1)));
                }
            }
            final String hash = _parsedToken.getHash();
            if (hash == null) {
                return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.RESOURCE, entityId);
            } else {
                // Only components that entityAnchorComponentString names survive; the others map
                // to null and are dropped by the nonNull filter. The set can therefore be empty
                // even when the anchor service found components.
                final ImmutableSet<EntityAnchorComponent> components = _entityAnchorService.getComponentsForHash(
                    entityId, hash, _authContext);
                final ImmutableSet<String> componentNames = components.stream()
                    .map(DesktopHistoryTokenResolverService::entityAnchorComponentString).filter(Objects::nonNull)
                    .collect(ImmutableSet.toImmutableSet());
                return new ResolvedDesktopHistoryToken.AnchorToken(entityId, hash, componentNames);
            }
        }

        /**
         * Visits that carry an id delegate to resolveToGlobalId with the ItemType for that kind;
         * fixed pages below return shared constants.
         */
        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitWorkstreamItem(final HistoryToken historyToken) {
            return resolveToGlobalId(ItemType.WORKSTREAM_MESSAGE);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitEntity(final HistoryToken historyToken) {
            return resolveToGlobalId(ItemType.ENTITY);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitAllEntities(final HistoryToken historyToken) {
            return ResolvedDesktopHistoryToken.ALL_ENTITIES;
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitProfile(final HistoryToken historyToken) {
            return resolveToGlobalId(ItemType.PROFILE);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitStart(final HistoryToken historyToken) {
            return ResolvedDesktopHistoryToken.STARTPAGE;
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitHome(final HistoryToken historyToken) {
            return ResolvedDesktopHistoryToken.HOME;
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitMdlDocument(final HistoryToken historyToken) {
            return resolveToGlobalId(ItemType.DOCUMENT);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitMdlImage(final HistoryToken historyToken) {
            return resolveToGlobalId(ItemType.ALBUM_IMAGE);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitMdlVideoLink(final HistoryToken historyToken) {
            return resolveToGlobalId(ItemType.VIDEOLINK);
        }

        /**
         * Shared outcome for token kinds this resolver does not map; the overrides below route
         * here, so only this method decides that result.
         */
        @Nonnull
        private ResolvedDesktopHistoryToken visitDefault(final HistoryToken historyToken) {
            return ResolvedDesktopHistoryToken.NOT_SUPPORTED;
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitSettings(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitMyDraftEntities(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitSuperAdminFunctions(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitWikiEditorVersions(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitEntityVersionCompare(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitSurvey(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitConfigSurvey(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitSearchText(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitFriends(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitInfo(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitConfigEntity(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitMdlVideos(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitMdlAlbum(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitAlbums(final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitModifyDefaultEntityDesign(
            final HistoryToken historyToken) {
            return visitDefault(historyToken);
        }

        /**
         * Takes the first parameter as the drive document id as a plain string, without the
         * numeric parse used in resolveToGlobalId; only an empty parameter list gives INVALID.
         */
        @Override
        @Nonnull
        public ResolvedDesktopHistoryToken visitDrivePreview(final HistoryToken historyToken) {
            final List<TokenParam> tokenParams = _parsedToken.getParams();
            if (tokenParams.size() < 1) {
                return ResolvedDesktopHistoryToken.INVALID;
            } else {
                final String id = tokenParams.get(0).asString();
                return new ResolvedDesktopHistoryToken(
                    ResolvedDesktopHistoryTokenType.FILE,
                    new DriveDocumentId(id));
            }
        }
    }

    /**
     * The resolvers are combined with Functions.findFirstNonNull. Each pattern resolver returns
     * null when its pattern does not match, and the history-token parser sits last as the
     * fallback. A null token, or a null from the combined function, becomes INVALID, so this
     * method never returns null.
     */
    @Nonnull
    public ResolvedDesktopHistoryToken resolveToken(
        @Nullable final String desktopHistoryToken,
        final AuthorizationCheckContext authContext) {
        if (desktopHistoryToken == null) {
            return ResolvedDesktopHistoryToken.INVALID;
        }

        // DRIVE_PREVIEW_URL matches anywhere in the token and is listed first, so a preview
        // parameter wins over path-based resolvers. For example, "#/wiki?previewDocumentId=ab"
        // would also match WIKI_URL, yet it resolves as FILE.
        final Function<String, ResolvedDesktopHistoryToken> resolver =
            Functions.findFirstNonNull(
                this::resolveDrivePreviewToken,
                this::resolveHomescreenToken,
                this::resolveDriveToken,
                this::resolveLegacyNewsToken,
                this::resolveNewsToken,
                this::resolveTasksToken,
                this::resolveWikiToken,
                this::resolvePeopleToken,
                this::resolveChatToken,
                (t) -> resolveHistoryToken(t, authContext));

        final ResolvedDesktopHistoryToken resolvedToken = resolver.apply(desktopHistoryToken);
        return resolvedToken == null ? ResolvedDesktopHistoryToken.INVALID : resolvedToken;
    }

    /**
     * A URL that getDesktopHistoryToken rejects becomes a null token and therefore INVALID.
     */
    @Nonnull
    public ResolvedDesktopHistoryToken resolveTokenFromUrl(
        @Nullable final String url,
        final AuthorizationCheckContext authContext) {
        return resolveToken(getDesktopHistoryToken(url), authContext);
    }

    /**
     * Fallback for tokens no pattern claimed. A TokenParseException, or a parse without a
     * recognised token, yields null, which resolveToken turns into INVALID. A fresh visitor is
     * built per call because it holds this parse's parameters and the caller's auth context.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveHistoryToken(
        final String token,
        final AuthorizationCheckContext authContext) {
        try {
            final HistoryTokenParser parsed = TokenUtilServer.INSTANCE.parse(token);
            final HistoryToken historyToken = parsed.getToken();
            if (historyToken == null) {
                return null;
            }
            return historyToken.accept(new ResolveHistoryTokenVisitor(parsed, authContext));
        } catch (final TokenUtil.TokenParseException e) {
            return null;
        }
    }

    /**
     * Any token containing the preview parameter resolves to FILE with the captured id, which may
     * be empty.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveDrivePreviewToken(final String token) {
        final Matcher previewUrlMatcher = DRIVE_PREVIEW_URL.matcher(token);
        if (previewUrlMatcher.matches()) {
            return new ResolvedDesktopHistoryToken(
                ResolvedDesktopHistoryTokenType.FILE,
                new DriveDocumentId(previewUrlMatcher
                    .group(1)));
        }
        return null;
    }

    /**
     * DRIVE_URL is checked before the shares pattern. The pattern admits only "file" and "folder"
     * in group 1, so the default branch, which shares the FILE result, is reached only through
     * "file".
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveDriveToken(final String token) {
        final Matcher driveUrlMatcher = DRIVE_URL.matcher(token);
        final Matcher sharesUrlMatcher = DRIVE_SHARES_URL.matcher(token);
        if (driveUrlMatcher.matches()) {
            switch (driveUrlMatcher.group(1)) {
                case "folder":
                    return new ResolvedDesktopHistoryToken(
                        ResolvedDesktopHistoryTokenType.FOLDER,
                        new DriveDocumentId(driveUrlMatcher
                            .group(2)));
                case "file":
                default:
                    return new ResolvedDesktopHistoryToken(
                        ResolvedDesktopHistoryTokenType.FILE,
                        new DriveDocumentId(driveUrlMatcher
                            .group(2)));
            }
        } else if (sharesUrlMatcher.matches()) {
            return ResolvedDesktopHistoryToken.SHARES;
        }
        return null;
    }

    /**
     * Legacy archived-news links. A channel link whose id ItemId.parse rejects falls back to the
     * channel list, while a post link with an unparseable id is INVALID. Legacy posts resolve as
     * RESOURCE with a WorkstreamMessageId, unlike the NEWS_POST type from resolveNewsToken.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveLegacyNewsToken(final String token) {
        final Matcher legacyNewsMatcher = LEGACY_NEWS_URL.matcher(token);
        if (legacyNewsMatcher.matches()) {
            switch (legacyNewsMatcher.group(1)) {
                case "feed":
                    return ResolvedDesktopHistoryToken.FEED;
                case "channel":
                    final ItemId itemId = ItemId.parse(legacyNewsMatcher.group(2));
                    if (itemId == null) {
                        return ResolvedDesktopHistoryToken.CHANNELS;
                    }

                    return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.CHANNEL, itemId);
                case "posts":
                    final WorkstreamMessageId postId = WorkstreamMessageId.parse(legacyNewsMatcher.group(2));
                    if (postId == null) {
                        return ResolvedDesktopHistoryToken.INVALID;
                    }
                    return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.RESOURCE, postId);
                default:
                    return ResolvedDesktopHistoryToken.INVALID;
            }
        }
        return null;
    }

    /**
     * Ids in current news links stay raw strings wrapped in NewsChannelId or NewsPostId, with no
     * parsing. A post link ending in "#comments" resolves to NEWS_COMMENTS:
     * "#/news/posts/p1/#comments" backtracks so group 2 is "p1". Other post links give NEWS_POST,
     * a post link without id is INVALID, and a channel link without id lists channels.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveNewsToken(final String token) {
        final Matcher newsMatcher = NEWS_URL.matcher(token);
        if (newsMatcher.matches()) {
            switch (newsMatcher.group(1)) {
                case "feed":
                    return ResolvedDesktopHistoryToken.NEWS_FEED;
                case "channel":
                    final String untypedNewsChannelId = newsMatcher.group(2);
                    if (untypedNewsChannelId == null) {
                        return ResolvedDesktopHistoryToken.NEWS_CHANNELS;
                    }
                    return new ResolvedDesktopHistoryToken(
                        ResolvedDesktopHistoryTokenType.NEWS_CHANNEL,
                        new NewsChannelId(untypedNewsChannelId));
                case "posts":
                    final String untypedPostId = newsMatcher.group(2);
                    if (untypedPostId == null) {
                        return ResolvedDesktopHistoryToken.INVALID;
                    }
                    if (token.endsWith("#comments")) {
                        return new ResolvedDesktopHistoryToken(
                            ResolvedDesktopHistoryTokenType.NEWS_COMMENTS,
                            new NewsPostId(untypedPostId));
                    } else {
                        return new ResolvedDesktopHistoryToken(
                            ResolvedDesktopHistoryTokenType.NEWS_POST,
                            new NewsPostId(untypedPostId));
                    }
                default:
                    return ResolvedDesktopHistoryToken.INVALID;
            }
        }
        return null;
    }

    /**
     * With no section keyword the result is the wiki start page. A section with an id that
     * ItemId.parse rejects also falls back to WIKI instead of INVALID.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveWikiToken(final String token) {
        final Matcher wikiMatcher = WIKI_URL.matcher(token);
        if (wikiMatcher.matches()) {
            if (wikiMatcher.group(1) == null) {
                return ResolvedDesktopHistoryToken.WIKI;
            } else {
                final ItemId itemId = ItemId.parse(wikiMatcher.group(2));
                return itemId == null ? ResolvedDesktopHistoryToken.WIKI
                    : new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.RESOURCE, itemId);
            }
        }
        return null;
    }

    /**
     * A profile link with an unparseable id returns null rather than INVALID, leaving the token to
     * the chat and history-token resolvers. For groups, an empty Optional yields the group list.
     * Any users link, whatever follows, gives the user list.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolvePeopleToken(final String token) {
        final Matcher peopleMatcher = PEOPLE_URL.matcher(token);
        if (peopleMatcher.matches()) {
            switch (peopleMatcher.group(1)) {
                case "profile":
                    final Long id = GlobalId.parseId(peopleMatcher.group(2));
                    return id != null
                        ? new ResolvedDesktopHistoryToken(
                        ResolvedDesktopHistoryTokenType.RESOURCE, new ProfileId(id)) : null;
                case "groups":
                    final Optional<UserGroupId> userGroupId = UserGroupId
                        .parse(peopleMatcher.group(2));
                    return userGroupId
                        .map(groupId -> new ResolvedDesktopHistoryToken(
                            ResolvedDesktopHistoryTokenType.PEOPLE_GROUP, groupId))
                        .orElse(ResolvedDesktopHistoryToken.PEOPLE_GROUPS);
                case "users":
                    return ResolvedDesktopHistoryToken.PEOPLE_USERS;
                default:
                    return ResolvedDesktopHistoryToken.INVALID;
            }
        }
        return null;
    }

    /**
     * Every token matching the chat pattern gets a non-null result: CHAT for an id
     * ChatId.parseNonnull accepts, INVALID when it throws IdParseException. Chat tokens therefore
     * never reach the history-token fallback.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveChatToken(final String token) {
        final Matcher chatMatcher = CHAT_URL.matcher(token);
        if (chatMatcher.matches()) {
            try {
                final String chatIdCandidate = chatMatcher.group(1);
                final ChatId chatId = ChatId.parseNonnull(chatIdCandidate);
                return new ResolvedDesktopHistoryToken(
                    ResolvedDesktopHistoryTokenType.CHAT, chatId);
            } catch (final IdParseException e) {
                return ResolvedDesktopHistoryToken.INVALID;
            }
        }
        return null;
    }

    /**
     * A task id after the filter takes precedence over the filter, so
     * "#/tasks/filter/createdByMe/<task id>" resolves to TASK, while an id of any other type there
     * is INVALID. Without an id, the two static filter names map to their StaticTaskFilterIds. Any
     * other filter segment must parse as a TaskListId, else INVALID.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveTasksToken(final String token) {
        final Matcher tasksMatcher = TASKS_URL.matcher(token);
        if (tasksMatcher.matches()) {
            final String filter = tasksMatcher.group(1);

            final ItemId taskId = ItemId.parse(tasksMatcher.group(2));
            if (taskId instanceof TaskId) {
                return new ResolvedDesktopHistoryToken(ResolvedDesktopHistoryTokenType.TASK, taskId);
            } else if (taskId != null) {
                return ResolvedDesktopHistoryToken.INVALID;
            }

            switch (filter) {
                case "assignedToMe":
                    return new ResolvedDesktopHistoryToken.TaskListToken(
                        StaticTaskFilterIds.ASSIGNED_TO_ME);
                case "createdByMe":
                    return new ResolvedDesktopHistoryToken.TaskListToken(
                        StaticTaskFilterIds.CREATED_BY_ME);
                default:
                    final ItemId taskListId = ItemId.parse(filter);
                    return taskListId instanceof TaskListId
                        ? new ResolvedDesktopHistoryToken.TaskListToken(new TaskListFilterId((TaskListId) taskListId))
                        : ResolvedDesktopHistoryToken.INVALID;
            }

        }
        return null;
    }

    /**
     * Every token matching the homescreen pattern resolves. Exactly "notification" after the
     * question marks opens the notification center; anything else, including other trailing text,
     * gives HOME.
     */
    @CheckForNull
    private ResolvedDesktopHistoryToken resolveHomescreenToken(final String token) {
        final Matcher homescreenUrlMatcher = HOMESCREEN_URL.matcher(token);
        if (homescreenUrlMatcher.matches()) {
            if ("notification".equals(homescreenUrlMatcher.group(1))) {
                return ResolvedDesktopHistoryToken.NOTIFICATION_CENTER;
            }
            return ResolvedDesktopHistoryToken.HOME;
        }
        return null;
    }

    /**
     * DESCRIPTION maps to the INFORMATION tab name rather than to a component type. Components not
     * listed fall through the switch and return null, which the caller filters out.
     */
    @CheckForNull
    private static String entityAnchorComponentString(final EntityAnchorComponent component) {
        switch (component) {
            case DESCRIPTION:
                return StaticEntityTab.INFORMATION.getName();
            case MULTI_WIKI:
                return StaticComponentType.MULTI_WIKI.getName();
            case RAW_EDITOR1:
                return StaticComponentType.RAW_EDITOR1.getName();
            case RAW_EDITOR2:
                return StaticComponentType.RAW_EDITOR2.getName();
            case RAW_EDITOR3:
                return StaticComponentType.RAW_EDITOR3.getName();
            case RAW_EDITOR4:
                return StaticComponentType.RAW_EDITOR4.getName();
            case WIKI_EDITOR:
                return StaticComponentType.WIKI_EDITOR.getName();
        }

        return null;
    }

    /**
     * Strings already starting with "#!" or "#/" pass through unchanged. Otherwise the URL must
     * parse as a URI, be relative or start with the system domain prefix, have a path beginning
     * "/toro/resource/html" and carry a fragment. The fragment gets a "#" prepended and must then
     * itself be a history token. For example, an accepted URL with fragment "/chat/x" yields
     * "#/chat/x", while fragment "top" yields null. Any failed step gives null.
     */
    @Nullable
    private String getDesktopHistoryToken(@Nullable final String url) {
        if (url == null) {
            return null;
        } else if (isDesktopHistoryToken(url)) {
            return url;
        }

        final URI parsedUrl = parseUri(url);
        if (parsedUrl == null) {
            return null;
        } else if (!isSameHost(parsedUrl)) {
            return null;
        }

        final String path = parsedUrl.getPath();
        final boolean isDesktopLink = path != null && !path.isBlank()
            && path.startsWith("/toro/resource/html");
        if (!isDesktopLink) {
            return null;
        }

        // URI.getFragment returns the decoded fragment, so percent-escapes in the link are already
        // resolved in the token.
        final String fragment = parsedUrl.getFragment();
        if (fragment == null) {
            return null;
        }

        final String token = "#" + fragment;
        return isDesktopHistoryToken(token) ? token : null;
    }

    /**
     * A relative URI counts as same host. An absolute one is compared as a plain string prefix of
     * the full URI against the system domain prefix.
     */
    private boolean isSameHost(final URI uri) {
        return !uri.isAbsolute()
            || uri.toString().startsWith(_serverUrlUtil.getSystemDomainPrefix());
    }

    /**
     * Returns null instead of propagating URISyntaxException, so a malformed URL ends as INVALID
     * in resolveTokenFromUrl.
     */
    @Nullable
    private URI parseUri(@Nonnull final String url) {
        try {
            return new URI(url);
        } catch (final URISyntaxException e) {
            return null;
        }
    }

    /**
     * Used only for URL handling. resolveToken itself applies no such check, and its patterns also
     * accept tokens without the leading "#".
     */
    private boolean isDesktopHistoryToken(@Nonnull final String token) {
        return token.startsWith("#!") || token.startsWith("#/");
    }
}
