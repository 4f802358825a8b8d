/*
 * Decides whether a person holds a static role on an item and returns the answer as a BoolExpr.
 * boolExpr checks the role first: the all role is TRUE at once, and every other role goes to the
 * item through HasRoleVisitor. HasRoleVisitor picks a role visitor for each item type, most of
 * them built on BaseRoleVisitor, so the role and the item type together select the check. The
 * checks read the item's own fields, call the injected services, or go through the
 * CalculationContext with a key, a loader that handles a whole set of keys, and a mapper to
 * BoolExpr. A null or deleted person counts as logged out, and most checks then give FALSE.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.chat.model.ChatMessage;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.document.shared.server.model.DocumentItem;
import de.braretix.onx.document.shared.server.model.DocumentVersionItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.tasks.authorization.TaskRight;
import de.braretix.onx.tasks.authorization.TaskRole;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.permission.client.rest.PermissionRequestConnector;
import de.braretix.polls.model.pollid.item.PollItem;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Computes the boolean value of a role for an item and a person.
 */
@Service("authorizationRolesService")
public class RolesService
  {
    /**
     * Receives the warning for roles that drive documents do not handle and the error when the
     * parent entity of an item cannot be looked up.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RolesService.class);

    /**
     * Membership data: member roles for entity and person pairs, inherited members and admins of
     * parent entities, and whether two persons share an entity.
     */
    @Autowired
    private EntityMemberService _entityMemberService;

    /**
     * Supplies the reviewers of entity versions for the version reviewer role.
     */
    @Autowired
    private EntityVersionService _entityVersionService;

    /**
     * Reports passive subscriptions of item and person pairs; visitUnsubscriber negates its
     * answer.
     */
    @Autowired
    private LikeReadDataService _likeReadDataService;

    /**
     * Friendship and invitation checks used by the profile and start page visitors.
     */
    @Autowired
    private FriendsService _friendsService;

    /**
     * Answers whether a person has taken part in a survey, used for the participant role.
     */
    @Autowired
    private SurveyService _surveyService;

    /**
     * Task data queried with multimaps of keys: assignees and owners of subtasks, and the rights
     * persons hold on task lists.
     */
    @Autowired
    private TaskDAO _taskDAO;

    /**
     * Remote permission lookup; resolvePermission passes it the requested profile role and action
     * pairs as a multimap and returns the entries it gets back.
     */
    @Autowired
    private PermissionRequestConnector _permissionRequestConnector;

    /**
     * Finds the parent entity of an item, which BaseRoleVisitor.visitLoggedIn needs.
     */
    @Autowired
    private ItemService _itemService;

    /**
     * Gives the tenants of a profile's person; the MANAGE permission on a profile is checked only
     * when there is exactly one.
     */
    @Autowired
    private PersonTenantService _personTenantService;

    @Autowired
    private UserGroupService _userGroupService;


    /**
     * Entry point for one role check. The role is visited first, so the all role gives TRUE even
     * when the item and the person are both null. For the logged-in role without an item, a
     * non-null person is enough; deletion is only checked inside HasRoleVisitor. Every other role
     * needs an item.
     */
    @Nonnull
    public BoolExpr
        boolExpr(@Nonnull final CalculationContext context,
                 @Nullable final Item<?> item,
                 @Nullable final DBPerson person,
                 @Nonnull final StaticRole role) {
        return role.accept(new Role.DefaultRoleVisitor<BoolExpr>() {
            @Override
            public BoolExpr visitAll(final StaticRole staticRole) {
                return BoolExpr.TRUE;
            }

            @Override
            public BoolExpr visitLoggedIn(final StaticRole staticRole) {
                // With an item, the logged-in role depends on the item: BaseRoleVisitor checks
                // tenant read on the parent entity, and some item visitors replace that check.
                if (item != null) {
                    return item.accept(new HasRoleVisitor(context, person, staticRole));
                } else {
                    return person != null ? BoolExpr.TRUE : BoolExpr.FALSE;
                }
            }

            @Override
            public BoolExpr visitDefault(final StaticRole staticRole) {
                // Roles other than all and logged-in always need an item, so a null item gives
                // FALSE.
                if (item == null) {
                    return BoolExpr.FALSE;
                } else {
                    final BooleanItemVisitor proxy = new HasRoleVisitor(context, person, staticRole);
                    return item.accept(proxy);
                }
            }
        });
    }

    /**
     * Item visitor that yields a BoolExpr; HasRoleVisitor is the implementation used here.
     */
    interface BooleanItemVisitor
        extends ItemVisitor<BoolExpr>
      {
      }

    /**
     * Binds one person, one role and the shared calculation context, then answers through the
     * item's visit method. Each visit either returns a fixed value or visits _staticRole with a
     * role visitor built for that item. The all role never reaches these visitors because boolExpr
     * answers it first, and BaseRoleVisitor throws if it does.
     */
    @ParametersAreNonnullByDefault
    private final class HasRoleVisitor
        implements BooleanItemVisitor
      {
        /**
         * Null for anonymous calls; code that reads its id first checks isLoggedIn or, in the
         * profile visitor's isOwner, checks for null itself.
         */
        private final DBPerson _person;

        private final StaticRole _staticRole;

        private final CalculationContext _calculationContext;

        private HasRoleVisitor(
            final CalculationContext calculationContext,
            @Nullable final DBPerson person,
            final StaticRole staticRole) {
            _calculationContext = calculationContext;
            _person = person;
            _staticRole = staticRole;
        }

        /**
         * Asks the permission service whether this person's profile holds permissionAction.
         * Logged-out callers get FALSE before any lookup. The context key pairs Role.profileRole
         * of the person's id with the action. The loader receives the whole set of such keys,
         * copies them into a multimap from profile role to actions for one filterRoles call, and
         * returns that call's entries. BoolExpr::valueOf turns the context's answer for this key
         * into the result.
         */
        @Nonnull
        private BoolExpr resolvePermission(final Authority role,
                                           final de.braretix.permission.client.model.Role permissionAction) {
            if (!isLoggedIn()) {
                return BoolExpr.FALSE;
            }
            return _calculationContext.filter(
                role,
                Maps.immutableEntry(
                    de.braretix.permission.client.model.Role.profileRole(_person.getId().getId()),
                    permissionAction),
                keys -> _permissionRequestConnector.filterRoles(ImmutableSetMultimap.copyOf(keys)).entries(),
                BoolExpr::valueOf);
        }

        /**
         * A deleted person is treated like an anonymous one by every check that uses this.
         */
        private boolean isLoggedIn() {
            return _person != null && !_person.isDeleted();
        }

        /**
         * The album owner passes both co-admin and ALBUM_OWNER; see isCoAdminForItemPersonId.
         */
        @Override
        public BoolExpr visit(final AlbumItem item) {
            return isCoAdminForItemPersonId(item.getAlbum().getOwnerId(),
                item,
                StaticPredefinedRole.ALBUM_OWNER);
        }

        @Override
        public BoolExpr visit(final AlbumImageItem item) {
            // The same owner rule, taking the owner from the album image.
            return isCoAdminForItemPersonId(item.getAlbumImage().getOwnerId(),
                item,
                StaticPredefinedRole.ALBUM_IMAGE_OWNER);
        }

        @Override
        public BoolExpr visit(final CommentItem item) {
            // The comment's author counts as owner and as co-admin.
            return isCoAdminForItemPersonId(item.getAuthorId(), item, StaticPredefinedRole.COMMENT_AUTHOR);
        }

        /**
         * Being logged in on an entity means holding tenant read permission on the entity's
         * tenant. A person without read on that tenant gets FALSE even when logged in.
         */
        @Nonnull
        private BoolExpr resolveLoggedInForEntity(
            @Nonnull final StaticRole staticRole,
            @Nonnull final DBEntity entity) {
            return resolvePermission(staticRole,
                de.braretix.permission.client.model.Role.tenantRead(entity.getTenantId().getId()));
        }

        @Override
        public BoolExpr visit(final EntityItem item) {
            // Entity roles are answered by EntityRoleVisitor, mostly from membership records.
            return _staticRole.accept(new EntityRoleVisitor(item));
        }

        @Override
        public BoolExpr visit(final DocumentItem document) {
            // Plain documents give FALSE for every role that reaches them, including logged-in;
            // only the all role, answered in boolExpr, passes.
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final DriveShareItem driveShareItem) {
            // Permission roles become an item role named after the role on the share's own id.
            // Other roles use BaseRoleVisitor: logged-in through the parent entity, unsubscriber
            // through passive subscriptions, and FALSE for everything else.
            return _staticRole.accept(new BaseRoleVisitor(
                BoolExpr.FALSE, driveShareItem) {
                @Override
                public BoolExpr visitPermissionRole(
                    final StaticPermissionRole role) {
                    return resolvePermission(
                        role,
                        de.braretix.permission.client.model.Role.itemRole(
                            role.getName(),
                            driveShareItem.getId().asString()));
                }
            });
        }

        @Override
        public BoolExpr visit(final DriveTempItem driveTempItem) {
            // Only BaseRoleVisitor's generic checks apply to temporary drive items.
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, driveTempItem));
        }

        @Override
        public BoolExpr visit(final DriveDocumentItem driveDocumentItem) {
            // Co-admin and owner-of-all-versions are not supported for drive documents, so they
            // log a warning and give FALSE instead of a silent default; other roles follow
            // BaseRoleVisitor.
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, driveDocumentItem) {
                @Override
                public BoolExpr visitCoAdmin(
                    final StaticRole staticRole) {
                    return logUnhandled(staticRole);
                }

                @Override
                public BoolExpr visitDocumentOwnerOfAllVersions(
                    final StaticRole staticRole) {
                    return logUnhandled(staticRole);
                }

                @Nonnull
                private BoolExpr logUnhandled(@Nonnull final StaticRole role) {
                    LOG.warn(role +
                             " is not handled for drive documents, remove it from authorization.cfg!");
                    return BoolExpr.FALSE;
                }
            });
        }

        @Override
        public BoolExpr visit(final TaskItem taskItem) {
            // Checked once at the top, so the role visitor below can read _person's id without
            // further checks.
            if (!isLoggedIn()) {
                return BoolExpr.FALSE;
            }
            final TaskId itemId = taskItem.getId();
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, taskItem) {
                @Override
                public BoolExpr visitTaskAssignee(final TaskRole role) {
                    // Objects.equal accepts a null assignee, which matches no person.
                    return BoolExpr.valueOf(Objects.equal(taskItem.getAssigneeId(), _person.getId()));
                }

                @Override
                public BoolExpr visitTaskOwner(final TaskRole role) {
                    return BoolExpr.valueOf(Objects.equal(taskItem.getOwnerId(), _person.getId()));
                }

                @Override
                public BoolExpr visitTaskAssigneeOfSubtask(final TaskRole role) {
                    // Asks through the context whether this person is assignee of a subtask. The
                    // key is a (task, person) pair, and the loader passes the whole key set to the
                    // DAO as one multimap and returns its entries.
                    return _calculationContext.filter(
                        role,
                        Maps.immutableEntry(itemId, _person.getId()),
                        keys -> _taskDAO.filterSubtaskAssignees(ImmutableSetMultimap.copyOf(
                            keys)).entries(),
                        BoolExpr::valueOf);
                }

                @Override
                public BoolExpr visitTaskOwnerOfSubtask(final TaskRole role) {
                    // The same lookup shape as the assignee case, asking the DAO about subtask
                    // owners.
                    return _calculationContext.filter(role,
                        Maps.immutableEntry(itemId, _person.getId()),
                        keys -> _taskDAO.filterSubtaskOwners(ImmutableSetMultimap
                        .copyOf(keys))
                        .entries(),
                        BoolExpr::valueOf);
                }
            });
        }

        @Override
        public BoolExpr visit(final TaskListItem taskListItem) {
            // Anonymous callers stop here, so the helpers below can read the person's id.
            if (!isLoggedIn()) {
                return BoolExpr.FALSE;
            }
            final TaskListId itemId = taskListItem.getId();
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, taskListItem) {
                @Override
                public BoolExpr visitTaskListReader(final TaskRole role) {
                    // Task list rights are nested: a reader may hold READ, WRITE or MANAGE, an
                    // editor WRITE or MANAGE, a manager only MANAGE. For example, a person with
                    // WRITE passes reader and editor but fails manager.
                    return visit(role, ImmutableSet.of(TaskRight.READ, TaskRight.WRITE,
                        TaskRight.MANAGE));
                }

                @Override
                public BoolExpr visitTaskListEditor(final TaskRole role) {
                    return visit(role, ImmutableSet.of(TaskRight.WRITE, TaskRight.MANAGE));
                }

                @Override
                public BoolExpr visitTaskListManager(final TaskRole role) {
                    return visit(role, ImmutableSet.of(TaskRight.MANAGE));
                }

                // Looks up this person's single right on the list through the context and tests it
                // against the allowed set. When there is no right, the Optional is absent and
                // orNull gives null, which ImmutableSet.contains answers with false, so the result
                // is FALSE.
                @Nonnull
                private BoolExpr visit(
                    @Nonnull final TaskRole role,
                    @Nonnull final ImmutableSet<TaskRight> rights) {
                    return _calculationContext.get(
                        role,
                        Maps.immutableEntry(itemId, new ProfileRole(_person.getId())),
                        this::loadTaskListRights,
                        (r) -> BoolExpr.valueOf(rights.contains(r.orNull())));
                }

                // Loads the rights for all requested keys as one table keyed by list and profile
                // role. It then views the key set as a map, so every requested key gets a value,
                // absent where the table has no cell.
                @Nonnull
                private Map<Entry<TaskListId, ProfileRole>, Optional<TaskRight>>
                    loadTaskListRights(
                        @Nonnull final Set<Entry<TaskListId, ProfileRole>> keys) {
                    final ImmutableTable<TaskListId, ProfileRole, TaskRight> result = _taskDAO.filterTaskListPermissions(
                        ImmutableSetMultimap.copyOf(keys));
                    return Maps.asMap(keys,
                        k -> Optional.fromNullable(result.get(k.getKey(), k.getValue())));
                }
            });
        }

        @Override
        public BoolExpr visit(final DocumentVersionItem item) {
            // The uploader of the version counts as its owner and co-admin.
            return isCoAdminForItemPersonId(item.getVersion().getUploadedById(), item,
                StaticPredefinedRole.DOCUMENT_VERSION_AUTHOR);
        }

        @Override
        public BoolExpr visit(final ProfileItem profileItem) {
            // Profile roles are resolved against the profile's person id in
            // DefaultProfileRoleVisitor.
            return _staticRole.accept(new DefaultProfileRoleVisitor(profileItem));
        }

        @Override
        public BoolExpr visit(final StartpageItem startPageItem) {
            // Start page roles are taken from the page's person. Admin is answered as profile
            // owner, and friend asks the friends service; the owner is not counted as a friend
            // here.
            final PersonId personId = startPageItem.getPerson().getId();
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, startPageItem) {
                @Override
                public BoolExpr visitAdmin(final StaticRole staticRole) {
                    return visitProfileOwner(StaticPredefinedRole.PROFILE_OWNER);
                }

                @Override
                public BoolExpr visitProfileOwner(final StaticRole staticRole) {
                    return BoolExpr.valueOf(isLoggedIn() && personId.equals(_person.getId()));
                }

                @Override
                public BoolExpr visitPersonFriend(final StaticRole staticRole) {
                    return BoolExpr.valueOf(isLoggedIn() &&
                        _friendsService.isFriendOf(_person.getId(), personId));
                }
            });
        }

        @Override
        public BoolExpr visit(final FeedItem item) {
            // Any role that reaches a feed item is TRUE for a logged-in, non-deleted person.
            return BoolExpr.valueOf(isLoggedIn());
        }

        @Override
        public BoolExpr visit(final RawEditorItem item) {
            // Raw editor items grant nothing beyond the all role.
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final SurveyItem item) {
            // Co-admin is answered as survey owner. A participant is either the owner or someone
            // who has taken part; the survey service is asked only when the person is not the
            // owner, because || short-circuits.
            final DBSurvey survey = item.getSurvey();
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, item) {
                @Override
                public BoolExpr visitCoAdmin(final StaticRole staticRole) {
                    return visitSurveyOwner(StaticPredefinedRole.SURVEY_OWNER);
                }

                @Override
                public BoolExpr visitSurveyOwner(final StaticRole staticRole) {
                    return BoolExpr.valueOf(isLoggedIn() &&
                                   survey.getOwnerId().equals(_person.getId()));
                }

                @Override
                public BoolExpr visitSurveyParticipant(final StaticRole staticRole) {
                    return BoolExpr.valueOf(isLoggedIn() &&
                                   (survey.getOwnerId().equals(_person.getId()) ||
                                    _surveyService.hasParticipateSurvey(_person.getId(),
                                        survey.getId())));
                }
            });
        }

        @Override
        public BoolExpr visit(final VideolinkItem item) {
            // The link's author is owner and co-admin of the video link.
            return isCoAdminForItemPersonId(item.getLink().getAuthorId(), item,
                StaticPredefinedRole.VIDEOLINK_AUTHOR);
        }

        @Override
        public BoolExpr visit(final WikiBackupItem item) {
            // The backup's author is owner and co-admin.
            return isCoAdminForItemPersonId(item.getBackup().getAuthorId(), item, StaticPredefinedRole.WIKI_BACKUP_AUTHOR);
        }

        @Override
        public BoolExpr visit(final WikiEditorItem item) {
            // Wiki editor items grant nothing beyond the all role.
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final WikiVersionItem item) {
            // The version's author is owner and co-admin.
            return isCoAdminForItemPersonId(item.getVersion().getAuthorId(), item, StaticPredefinedRole.WIKI_VERSION_AUTHOR);
        }

        @Override
        public BoolExpr visit(final WorkstreamItem item) {
            // The author id of the message is converted to a person id before the comparison.
            return isCoAdminForItemPersonId(item.getMessage().getAuthorId().asPersonId(), item,
                StaticPredefinedRole.WORKSTREAM_MESSAGE_AUTHOR);
        }

        /**
         * Shared rule for items with one responsible person. Both co-admin and the given owner
         * role pass only when the logged-in person's id equals relevantPersonId, and a null
         * relevantPersonId gives FALSE. A role reaching visitDefault is matched against ownerRole
         * by identity, so it has to be the same constant; any other role gets BaseRoleVisitor's
         * handling.
         */
        @Nonnull
        private BoolExpr isCoAdminForItemPersonId(
            final PersonId relevantPersonId,
            final Item item,
            final StaticRole ownerRole) {
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, item) {
                @Nonnull
                private BoolExpr isOwner() {
                    return BoolExpr.valueOf(isLoggedIn() &&
                        relevantPersonId != null &&
                        relevantPersonId.equals(_person.getId()));
                }

                @Override
                public BoolExpr visitCoAdmin(final StaticRole staticRole) {
                    return isOwner();
                }

                @Override
                public BoolExpr visitDefault(final StaticRole staticRole) {
                    if (staticRole == ownerRole) {
                        return isOwner();
                    }
                    return super.visitDefault(staticRole);
                }
            });
        }

        /**
         * Multi-wikis, their versions and sections, entity versions and links give FALSE for every
         * role here.
         */
        @Override
        public BoolExpr visit(final MultiWiki multiWiki) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final MultiWikiVersion multiWikiVersion) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final MultiWikiVersionSection multiWikiSegment) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final EntityVersionItem entityVersionItem) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final LinkItem link) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final ChatItem chatItem) {
            // Permission roles on a chat become an item role named after the role on the chat's
            // id; other roles follow BaseRoleVisitor.
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, chatItem) {
                @Override
                public BoolExpr visitPermissionRole(
                    final StaticPermissionRole role) {
                    return resolvePermission(
                        role,
                        de.braretix.permission.client.model.Role.itemRole(
                            role.getName(),
                            chatItem.getId().asString()));
                }
            });
        }

        @Override
        public BoolExpr visit(final Conversation conversation) {
            // Conversations and chat messages use the same item-role check on their own ids.
            return resolveItemPermission(conversation);
        }

        @Override
        public BoolExpr visit(final ChatMessage chatMessage) {
            return resolveItemPermission(chatMessage);
        }

        /**
         * Like a chat item, a conversation or a message is granted by the permission service on
         * its own item id.
         */
        @Nonnull
        private BoolExpr resolveItemPermission(final Item<?> item) {
            // The permission role's name and the item's id string form the requested item role;
            // other roles get BaseRoleVisitor's handling.
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, item) {
                @Override
                public BoolExpr visitPermissionRole(
                    final StaticPermissionRole role) {
                    return resolvePermission(
                        role,
                        de.braretix.permission.client.model.Role.itemRole(
                            role.getName(),
                            item.getId().asString()));
                }
            });
        }

        @Override
        public BoolExpr visit(final WikiItem wiki) {
            // Wikis, chapters, articles and polls give FALSE for every role here.
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final ChapterItem chapter) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final ArticleItem article) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final PollItem pollItem) {
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final NewsPostItem newsPostItem) {
            // News posts are checked against the permission service under their own id, in the
            // same way as chats.
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, newsPostItem) {
                @Override
                public BoolExpr visitPermissionRole(
                    final StaticPermissionRole role) {
                    return resolvePermission(
                        role,
                        de.braretix.permission.client.model.Role.itemRole(
                            role.getName(),
                            newsPostItem.getId().asString()));
                }
            });
        }

        @Override
        public BoolExpr visit(final NewsChannelItem newsChannelItem) {
            // News channels grant nothing beyond the all role.
            return BoolExpr.FALSE;
        }

        @Override
        public BoolExpr visit(final PseudoEntityItem entityItem) {
            // Pseudo entities grant admin-like roles to any logged-in person; see
            // PseudoEntityRoleVisitor.
            return _staticRole.accept(new PseudoEntityRoleVisitor(entityItem));
        }

        @Override
        public BoolExpr visit(final TenantItem tenantItem) {
            // Anonymous callers get FALSE for every tenant role, even before the role is examined.
            if (!isLoggedIn()) {
                return BoolExpr.FALSE;
            }
            final TenantId tenantId = tenantItem.getId();
            // Permission roles become an item role on the tenant id; other roles follow
            // BaseRoleVisitor.
            return _staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, tenantItem) {
                @Override
                public BoolExpr visitPermissionRole(
                    final StaticPermissionRole role) {
                    return resolvePermission(
                        role,
                        de.braretix.permission.client.model.Role.itemRole(
                            role.getName(),
                            tenantId.asString()));
                }
            });
        }

        /**
         * Shared fallback for the per-item role visitors. Roles without an override give
         * _defaultValue, which is FALSE at every construction here. Unsubscriber and logged-in
         * have generic checks based on the item. The all role must never arrive, because boolExpr
         * answers it first.
         */
        private class BaseRoleVisitor
            extends Role.DefaultRoleVisitor<BoolExpr>
          {
            private final Item _item;

            private final BoolExpr _defaultValue;

            public BaseRoleVisitor(@Nonnull final BoolExpr defaultValue, @Nonnull final Item item) {
                _defaultValue = defaultValue;
                _item = item;
            }

            /**
             * A logged-in person counts as unsubscriber unless the like service reports a passive
             * subscription for the (item, person) key. The mapper negates: a TRUE answer gives
             * FALSE, and any other answer, including null, gives TRUE. The loader sends the whole
             * key set to the service as one multimap.
             */
            @Override
            public BoolExpr visitUnsubscriber(StaticRole staticRole) {
                if (!isLoggedIn()) {
                    return BoolExpr.FALSE;
                }
                return _calculationContext.filter(
                    staticRole,
                    Maps.immutableEntry(_item.getId(), _person.getId()),
                    keys -> _likeReadDataService.hasPassiveSubscriptions(
                        ImmutableSetMultimap.copyOf(keys)).entries(),
                    r -> BoolExpr.valueOf(!Boolean.TRUE.equals(r)));
            }

            @Override
            public BoolExpr visitDefault(final StaticRole staticRole) {
                return _defaultValue;
            }

            /**
             * Final so that no subclass can answer the all role; reaching it means boolExpr's
             * dispatch was bypassed.
             */
            @Override
            public final BoolExpr visitAll(final StaticRole staticRole) {
                throw new IllegalStateException(
                    "Role \"" + staticRole + "\" already handled in has role!");
            }

            /**
             * Logged-in on an item means tenant read permission on the item's parent entity. Items
             * without a parent get the default value. An InvalidIDException is logged and gives
             * FALSE instead of propagating. The logged-out case is handled inside
             * resolvePermission.
             */
            @Override
            public BoolExpr visitLoggedIn(final StaticRole staticRole) {
                try {
                    final DBEntity parentEntity = _itemService.getParentEntity(_item);
                    if (parentEntity == null) {
                        return _defaultValue;
                    }

                    return resolveLoggedInForEntity(staticRole, parentEntity);
                } catch (InvalidIDException e) {
                    LOG.error(e.getMessage(), e);
                    return BoolExpr.FALSE;
                }
            }
        }

        /**
         * Answers roles on one entity. Most membership roles go through hasMemberRole, which maps
         * the static role to entity member roles and tests this person's roles on the entity.
         * Roles inherited from parents, version reviewers and the assignee have their own lookups.
         */
        @ParametersAreNonnullByDefault
        private final class EntityRoleVisitor
            extends BaseRoleVisitor
          {
            private final DBEntity _entity;

            EntityRoleVisitor(final EntityItem entity) {
                super(BoolExpr.FALSE, entity);
                _entity = entity.getEntity();
            }

            @Override
            public BoolExpr visitLoggedIn(@Nonnull final StaticRole staticRole) {
                // On an entity item the entity itself supplies the tenant, so no parent lookup is
                // needed.
                return resolveLoggedInForEntity(staticRole, _entity);
            }

            @Nonnull
            private BoolExpr hasMemberRole(StaticRole staticRole) {
                // STATIC_ROLE_MAPPING names the entity member roles that stand for the static
                // role; hasAnyMemberRoleOf then requires at least one of them.
                return hasAnyMemberRoleOf(staticRole, Roles.STATIC_ROLE_MAPPING.get(staticRole));
            }

            @Nonnull
            private BoolExpr hasAnyMemberRoleOf(StaticRole staticRole,
                Set<EntityMemberRole> roles) {
                // An empty mapping gives FALSE without touching the context or the member service.
                if (roles.isEmpty()) {
                    return BoolExpr.FALSE;
                }
                return hasMemberRoleByFilter(staticRole, EntityMemberRoles.hasAnyRolePredicate(roles));
            }

            /**
             * Loads the member roles for a set of (entity, person) pairs in one service call. It
             * queries by whichever side has fewer distinct ids. For example, keys for 5 entities
             * and 1 person query by that person, and on a tie the query is by entity ids. The
             * broader result is then trimmed to the requested pairs, and pairs without a member
             * record get no entries.
             */
            @Nonnull
            private ImmutableSetMultimap<Entry<EntityId,
                PersonId>, EntityMemberRole> loadMembersByKeys(
                final Set<Entry<EntityId, PersonId>> keys) {
                final ImmutableSetMultimap<EntityId, PersonId> entitiesAndPersons = ImmutableSetMultimap
                    .copyOf(keys);
                // inverse().keySet() gives the distinct person ids among the keys.
                final ImmutableSet<PersonId> personIds = entitiesAndPersons.inverse()
                    .keySet();
                final ImmutableSet<EntityId> entityIds = entitiesAndPersons.keySet();
                final ImmutableListMultimap<?, ? extends EntityMember> members = personIds.size() <
                                                                                 entityIds.size()
                                                                                 ?  _entityMemberService
                                                                                     .getEntityMembersByPersonIds(
                                                                                         personIds)
                                                                                 :  _entityMemberService
                                                                                     .getEntityMembersByEntityIds(
                                                                                         entityIds);
                final ImmutableSetMultimap.Builder<Entry<EntityId, PersonId>,
                    EntityMemberRole> result = ImmutableSetMultimap.builder();
                members.values()
                    .forEach(member -> {
                        final Entry<EntityId, PersonId> key = Maps.immutableEntry(
                            member.getEntityId(),
                            member.getPersonId());
                        // A query by person returns that person's memberships in all entities, and
                        // a query by entity returns all of the entity's members; this check keeps
                        // only the pairs that were asked for.
                        if (keys.contains(key)) {
                            result.putAll(key, member.getRoles());
                        }
                    });
                return result.build();
            }

            /**
             * Resolves through the context the roles this person holds on this entity and applies
             * roleFilter to them. The loader answers the whole key set at once and maps each key
             * to its roles, an empty set when the person is not a member. Because the filter is
             * passed in, callers can also negate it.
             */
            @Nonnull
            private BoolExpr hasMemberRoleByFilter(StaticRole staticRole,
                final Predicate<Collection<? extends EntityMemberRole>> roleFilter) {
                if (!isLoggedIn()) {
                    return BoolExpr.FALSE;
                }
                final Function<Set<Entry<EntityId, PersonId>>,
                    Map<Entry<EntityId, PersonId>, ImmutableSet<EntityMemberRole>>> load = (keys) -> {
                    final ImmutableSetMultimap<Entry<EntityId, PersonId>,
                        EntityMemberRole> multimap = loadMembersByKeys(keys);
                    return Maps.asMap(keys, multimap::get);
                };
                return _calculationContext.get(
                    staticRole,
                    Maps.immutableEntry(_entity.getId(), _person.getId()),
                    load,
                    member -> BoolExpr.valueOf(roleFilter.apply(member)));
            }

            @Override
            public BoolExpr visitEntityMember(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitEntityMemberOfParent(final StaticRole staticRole) {
                // Loads through the context the members inherited from the parent for each
                // requested entity id; the person passes when found among this entity's inherited
                // members.
                if (!isLoggedIn()) {
                    return BoolExpr.FALSE;
                }
                return _calculationContext.get(
                    staticRole,
                    _entity.getId(),
                    keys -> Maps.asMap(
                        keys,
                        _entityMemberService.getInheritedMembers(
                            InheritsRole.INHERIT_MEMBERS,
                            keys)::get),
                    result -> BoolExpr.valueOf(result.contains(_person.getId()))
                );
            }

            @Override
            public BoolExpr visitEntityHasRejected(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitEntityHasSentJoinRequest(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitEntityUndecided(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitEntityHasInvitation(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitCoAdmin(final StaticRole staticRole) {
                // Generic co-admin is answered as ENTITY_CO_ADMIN, so both roles use the member
                // roles mapped to that constant instead of those of the role passed in.
                return visitEntityCoAdmin(
                    StaticPredefinedRole.ENTITY_CO_ADMIN);
            }

            @Override
            public BoolExpr visitEntityCoAdmin(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitEntityAdminOfParent(final StaticRole staticRole) {
                // Same inherited lookup as visitEntityMemberOfParent, but asking for inherited
                // admins.
                if (!isLoggedIn()) {
                    return BoolExpr.FALSE;
                }
                return _calculationContext.get(
                    staticRole,
                    _entity.getId(),
                    keys -> Maps.asMap(
                        keys,
                        _entityMemberService.getInheritedMembers(
                            InheritsRole.INHERIT_ADMINS,
                            keys)::get),
                    result -> BoolExpr.valueOf(result.contains(_person.getId()))
                );
            }

            @Override
            public BoolExpr visitAdmin(final StaticRole staticRole) {
                // Generic admin is answered as ENTITY_ADMIN, mapped the same way as visitCoAdmin.
                return visitEntityAdmin(StaticPredefinedRole.ENTITY_ADMIN);
            }

            @Override
            public BoolExpr visitEntityAdmin(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitEntityVersionReviewer(final StaticRole staticRole) {
                // The reviewers of the entity's versions are loaded per entity id through the
                // context, and the person must be among them.
                if (!isLoggedIn()) {
                    return BoolExpr.FALSE;
                }
                return _calculationContext.get(
                    staticRole,
                    _entity.getId(),
                    keys -> Maps.asMap(
                        keys,
                        _entityVersionService.getEntityVersionReviewer(
                            keys)::get),
                    result -> BoolExpr.valueOf(result.contains(_person.getId()))
                );
            }

            @Override
            public BoolExpr visitHasNoEventStatus(final StaticRole staticRole) {
                // The negated predicate lets a logged-in person pass exactly when they hold none
                // of the roles in ALL_EVENT_STATUS.
                return hasMemberRoleByFilter(staticRole,
                    Predicates.not(EntityMemberRoles.hasAnyRolePredicate(EntityMemberRoles.ALL_EVENT_STATUS)));
            }

            @Override
            public BoolExpr visitIsAttendingTheEvent(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitIsNotAttendingTheEvent(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitIsMaybeAttendingTheEvent(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitIsOnWaitinglistForEvent(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitIsInvitedToEvent(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitHasRejectedTheEventInvitation(final StaticRole staticRole) {
                return hasMemberRole(staticRole);
            }

            @Override
            public BoolExpr visitEntityAssignee(final StaticRole staticRole) {
                // Compares the person directly with the entity's stored assignee, without using
                // the context.
                if (isLoggedIn() && _person.getId().equals(_entity.getAssignee())) {
                    return BoolExpr.TRUE;
                }
                return BoolExpr.FALSE;
            }
        }

        /**
         * Answers profile roles relative to the profile's person id: owner, friend, invitations in
         * both directions, shared entity membership and permission roles. Admin on a profile means
         * being its owner.
         */
        private final class DefaultProfileRoleVisitor
            extends BaseRoleVisitor
          {
            private final PersonId _profileId;

            private DefaultProfileRoleVisitor(@Nonnull final ProfileItem profileItem) {
                super(BoolExpr.FALSE, profileItem);
                _profileId = profileItem.getId().asPersonId();
            }

            @Override
            public BoolExpr visitAdmin(final StaticRole staticRole) {
                return visitProfileOwner(StaticPredefinedRole.PROFILE_OWNER);
            }

            @Override
            public BoolExpr visitProfileOwner(final StaticRole staticRole) {
                return BoolExpr.valueOf(isLoggedIn() && isOwner());
            }

            @Override
            public BoolExpr visitPersonFriend(final StaticRole staticRole) {
                // The owner counts as their own friend, so the friends service is asked only for
                // other persons.
                return BoolExpr.valueOf(isLoggedIn() && (isOwner() ||
                    _friendsService.isFriendOf(_person.getId(), _profileId)));
            }

            @Override
            public BoolExpr visitPersonHasInvited(final StaticRole staticRole) {
                // hasInvited takes the caller first here and the profile first in
                // visitPersonHasInvitation, so the two roles cover the two directions of an
                // invitation.
                return BoolExpr.valueOf(isLoggedIn() &&
                    _friendsService.hasInvited(_person.getId(), _profileId));
            }

            @Override
            public BoolExpr visitPersonHasInvitation(final StaticRole staticRole) {
                return BoolExpr.valueOf(isLoggedIn() &&
                    _friendsService.hasInvited(_profileId, _person.getId()));
            }

            @Override
            public BoolExpr visitPersonMemberOfSameEntity(final StaticRole staticRole) {
                // Passes when the caller and the profile's person are members of a common entity.
                return BoolExpr.valueOf(isLoggedIn() &&
                    _entityMemberService.isMemberOfSameEntity(_person.getId(), _profileId));
            }

            @Override
            public BoolExpr visitLoggedIn(final StaticRole staticRole) {
                // Replaces the parent-entity check: any logged-in, non-deleted person passes on a
                // profile.
                return BoolExpr.valueOf(isLoggedIn());
            }

            /**
             * Checks null itself but not deletion, so role checks pair it with isLoggedIn.
             */
            public boolean isOwner() {
                return _person != null &&
                       _profileId != null &&
                       _profileId.equals(_person.getId());
            }

            /**
             * MANAGE asks for manage permission on the person's tenant, and only when the person
             * belongs to exactly one tenant. READ asks for read permission on the profile id. Any
             * other permission role gives FALSE.
             */
            @Override
            public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
                switch (role) {
                    case MANAGE:
                        final ImmutableSet<TenantId> tenantIds = _personTenantService.getTenantIdsForPerson(
                            _profileId);
                        if (tenantIds.size() == 1) {
                            final TenantId tenantId = Iterables.getOnlyElement(tenantIds);
                            return resolvePermission(role,
                                de.braretix.permission.client.model.Role.manage(tenantId.asString()));
                        }
                        // With zero or several tenants there is no single tenant to ask about, so
                        // control falls to the FALSE below.
                        break;
                    case READ:
                        return resolvePermission(role,
                            de.braretix.permission.client.model.Role.read(_profileId.asProfileId().asString()));
                    default:
                        break;
                }
                return BoolExpr.FALSE;
            }
        }

        @ParametersAreNonnullByDefault
        private class PseudoEntityRoleVisitor
            extends BaseRoleVisitor
          {
            /**
             * Any logged-in person holds admin and co-admin, in both the generic and the entity
             * form; other roles follow BaseRoleVisitor.
             */
            public PseudoEntityRoleVisitor(final PseudoEntityItem entityItem) {
                super(BoolExpr.FALSE, entityItem);
            }

            @Override
            public BoolExpr visitAdmin(final StaticRole staticRole) {
                return BoolExpr.valueOf(isLoggedIn());
            }

            @Override
            public BoolExpr visitCoAdmin(final StaticRole staticRole) {
                return BoolExpr.valueOf(isLoggedIn());
            }

            @Override
            public BoolExpr visitEntityAdmin(final StaticRole staticRole) {
                return BoolExpr.valueOf(isLoggedIn());
            }

            @Override
            public BoolExpr visitEntityCoAdmin(final StaticRole staticRole) {
                return BoolExpr.valueOf(isLoggedIn());
            }
        }
    }
}
