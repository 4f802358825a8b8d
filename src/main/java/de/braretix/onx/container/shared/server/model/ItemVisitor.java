/*
 * Declares a generic visitor that returns a non-null value of type T for each of 37 concrete item
 * classes, plus an abstract base class that collapses most of those cases into a few overridable
 * hooks. DefaultItemVisitor implements 36 overloads, leaving only PollItem. Of those, 20 go
 * through visitDefaultGlobalIdItem, 2 through visitDefaultStringIdItem, and 14 straight to
 * visitDefault. Both id hooks fall back to visitDefault, so a subclass can work at three levels:
 * per type, per id kind, or one catch-all. Neither type holds state, so results depend only on the
 * item passed and on the subclass's overrides.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.StringItemId;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.document.shared.server.model.DocumentItem;
import de.braretix.onx.document.shared.server.model.DocumentVersionItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One visit overload per concrete item type. Each item's accept calls back into the overload for
 * its own class, so a new item type needs an overload here and handling in every implementation.
 * Results are declared non-null.
 */
@ParametersAreNonnullByDefault
public interface ItemVisitor<T> {
  /**
   * Java picks the overload from the argument's compile-time type, so each concrete type needs its
   * own entry. A reference declared as a broader item type matches none of these unless that
   * broader type is itself listed, as EntityItem is.
   */
  @Nonnull
  T visit(AlbumItem item);

  @Nonnull
  T visit(AlbumImageItem albumImageItem);

  @Nonnull
  T visit(CommentItem commentItem);

  /**
   * EntityItem and EntityVersionItem have separate overloads, so a visitor can tell an entity from
   * one of its versions even though the base class sends both through the GlobalId hook.
   */
  @Nonnull
  T visit(EntityItem entity);

  @Nonnull
  T visit(DocumentItem documentItem);

  @Nonnull
  T visit(DocumentVersionItem documentVersionItem);

  @Nonnull
  T visit(ProfileItem profile);

  @Nonnull
  T visit(StartpageItem startpage);

  @Nonnull
  T visit(FeedItem feedItem);

  @Nonnull
  T visit(RawEditorItem rawEditorItem);

  @Nonnull
  T visit(SurveyItem surveyItem);

  @Nonnull
  T visit(VideolinkItem videolinkItem);

  @Nonnull
  T visit(WikiBackupItem wikiBackupItem);

  @Nonnull
  T visit(WikiEditorItem wikiEditorItem);

  @Nonnull
  T visit(WikiVersionItem wikiVersionItem);

  @Nonnull
  T visit(WorkstreamItem workstreamItem);

  @Nonnull
  T visit(MultiWiki multiWiki);

  @Nonnull
  T visit(MultiWikiVersion multiWikiVersion);

  @Nonnull
  T visit(MultiWikiVersionSection multiWikiVersionSection);

  @Nonnull
  T visit(EntityVersionItem item);

  @Nonnull
  T visit(LinkItem linkItem);

  @Nonnull
  T visit(ChatItem chatItem);

  @Nonnull
  T visit(PseudoEntityItem pseudoEntityItem);

  @Nonnull
  T visit(DriveDocumentItem driveDocumentItem);

  @Nonnull
  T visit(TaskItem taskItem);

  @Nonnull
  T visit(TaskListItem taskListItem);

  @Nonnull
  T visit(DriveShareItem driveShareItem);

  @Nonnull
  T visit(DriveTempItem driveTempItem);

  @Nonnull
  T visit(TenantItem tenantItem);

  @Nonnull
  T visit(WikiItem wikiItem);

  @Nonnull
  T visit(ChapterItem chapterItem);

  @Nonnull
  T visit(ArticleItem articleItem);

  /**
   * Polls come from a package outside the container model, and DefaultItemVisitor gives them no
   * default routing.
   */
  @Nonnull
  T visit(PollItem pollItem);

  @Nonnull
  T visit(NewsPostItem newsPostItem);

  @Nonnull
  T visit(NewsChannelItem newsChannelItem);

  @Nonnull
  T visit(Conversation conversation);

  @Nonnull
  T visit(ChatMessage chatMessage);

  /**
   * Base for visitors that treat most item types alike. Every overload except visit(PollItem) is
   * routed to one of three hooks. A concrete subclass must still implement visit(PollItem) and
   * visitDefault.
   */
  public static abstract class DefaultItemVisitor<T> implements ItemVisitor<T> {
    /**
     * Ends every routed path: the 14 direct overloads call it, and the two id hooks call it unless
     * overridden, so a subclass overriding nothing else gets this result for all 36 implemented
     * overloads. The argument may carry any id type, so code here cannot assume a GlobalId or
     * StringItemId key.
     */
    @Nonnull
    protected abstract T visitDefault(@Nonnull Item<?> item);

    /**
     * Hook for items keyed by a StringItemId (pseudo entities and drive documents). Falls back to
     * visitDefault unless overridden.
     */
    @Nonnull
    protected T visitDefaultStringIdItem(@Nonnull Item<? extends StringItemId> item) {
      // Passing the item on is a widening from Item<? extends StringItemId> to Item<?>, so no cast
      // is needed and no type check happens at runtime.
      return visitDefault(item);
    }

    /**
     * Hook for items keyed by a GlobalId. Falls back to visitDefault unless overridden, so
     * overriding only visitDefault still covers these types.
     */
    @Nonnull
    protected T visitDefaultGlobalIdItem(@Nonnull Item<? extends GlobalId> item) {
      // For example, visit(AlbumItem) reaches here and then visitDefault, unless a subclass
      // overrides this hook.
      return visitDefault(item);
    }

    @Override
    public T visit(AlbumItem albumItem) {
      // Worked case: a subclass that overrides only visitDefaultGlobalIdItem gets that hook's
      // value for AlbumItem here. For FeedItem or ChatItem it still gets visitDefault's value,
      // because those overloads skip this hook.
      return visitDefaultGlobalIdItem(albumItem);
    }

    @Override
    public T visit(AlbumImageItem albumImageItem) {
      return visitDefaultGlobalIdItem(albumImageItem);
    }

    @Override
    public T visit(CommentItem commentItem) {
      return visitDefaultGlobalIdItem(commentItem);
    }

    @Override
    public T visit(EntityItem entity) {
      // Entities use the same GlobalId path as their versions below, so a hook override applies to
      // both unless the specific overload is also overridden.
      return visitDefaultGlobalIdItem(entity);
    }

    @Override
    public T visit(DocumentItem documentItem) {
      return visitDefaultGlobalIdItem(documentItem);
    }

    @Override
    public T visit(DocumentVersionItem documentVersionItem) {
      return visitDefaultGlobalIdItem(documentVersionItem);
    }

    @Override
    public T visit(ProfileItem profileItem) {
      return visitDefaultGlobalIdItem(profileItem);
    }

    @Override
    public T visit(StartpageItem startpageItem) {
      return visitDefaultGlobalIdItem(startpageItem);
    }

    /**
     * Feed items skip the GlobalId hook and go straight to visitDefault. Overriding
     * visitDefaultGlobalIdItem does not reach them.
     */
    @Override
    public T visit(FeedItem feedItem) {
      // Feed items are the only type from the workstream package not routed through the GlobalId
      // hook. WorkstreamItem below does go through it.
      return visitDefault(feedItem);
    }

    @Override
    public T visit(RawEditorItem rawEditorItem) {
      return visitDefaultGlobalIdItem(rawEditorItem);
    }

    @Override
    public T visit(SurveyItem surveyItem) {
      return visitDefaultGlobalIdItem(surveyItem);
    }

    @Override
    public T visit(VideolinkItem videolinkItem) {
      return visitDefaultGlobalIdItem(videolinkItem);
    }

    @Override
    public T visit(WikiBackupItem wikiBackupItem) {
      return visitDefaultGlobalIdItem(wikiBackupItem);
    }

    @Override
    public T visit(WikiEditorItem wikiEditorItem) {
      return visitDefaultGlobalIdItem(wikiEditorItem);
    }

    @Override
    public T visit(WikiVersionItem wikiVersionItem) {
      return visitDefaultGlobalIdItem(wikiVersionItem);
    }

    @Override
    public T visit(WorkstreamItem workstreamItem) {
      return visitDefaultGlobalIdItem(workstreamItem);
    }

    @Override
    public T visit(MultiWiki multiWiki) {
      return visitDefaultGlobalIdItem(multiWiki);
    }

    @Override
    public T visit(MultiWikiVersion multiWikiVersion) {
      return visitDefaultGlobalIdItem(multiWikiVersion);
    }

    @Override
    public T visit(MultiWikiVersionSection multiWikiVersionSection) {
      return visitDefaultGlobalIdItem(multiWikiVersionSection);
    }

    @Override
    public T visit(EntityVersionItem entityVersionItem) {
      // Versions of entities share the GlobalId hook with entities; overriding this overload alone
      // separates them.
      return visitDefaultGlobalIdItem(entityVersionItem);
    }

    @Override
    public T visit(LinkItem linkItem) {
      return visitDefaultGlobalIdItem(linkItem);
    }

    /**
     * Chat and news items bypass both id hooks and reach visitDefault directly. So do the task,
     * drive share/temp, tenant, wiki, chapter and article items further down.
     */
    @Override
    public T visit(ChatItem chatItem) {
      // Because these types bypass both id hooks, overriding the hooks never changes their result.
      // A subclass that needs special handling for chats must override this overload or
      // visitDefault.
      return visitDefault(chatItem);
    }

    @Override
    public T visit(NewsPostItem newsPostItem) {
      return visitDefault(newsPostItem);
    }

    @Override
    public T visit(NewsChannelItem newsChannelItem) {
      return visitDefault(newsChannelItem);
    }

    /**
     * Conversations and their chat messages reach visitDefault directly, like chat items.
     */
    @Override
    public T visit(Conversation conversation) {
      return visitDefault(conversation);
    }

    @Override
    public T visit(ChatMessage chatMessage) {
      return visitDefault(chatMessage);
    }

    /**
     * Pseudo entities and drive documents are the only types routed through the StringItemId hook.
     */
    @Override
    public T visit(PseudoEntityItem pseudoEntityItem) {
      // Routed by id kind rather than by feature area: drive documents use this hook, while drive
      // share and temp items below go straight to visitDefault.
      return visitDefaultStringIdItem(pseudoEntityItem);
    }

    @Override
    public T visit(DriveDocumentItem driveDocumentItem) {
      return visitDefaultStringIdItem(driveDocumentItem);
    }

    @Override
    public T visit(TaskItem taskItem) {
      // Tasks and task lists share no hook with other items, so visitDefault is the only shared
      // place that sees them.
      return visitDefault(taskItem);
    }

    @Override
    public T visit(TaskListItem taskListItem) {
      return visitDefault(taskListItem);
    }

    @Override
    public T visit(DriveShareItem driveShareItem) {
      // Drive share and temp items skip the StringItemId hook that drive documents use, so code
      // written for drive documents in that hook does not see them.
      return visitDefault(driveShareItem);
    }

    @Override
    public T visit(DriveTempItem driveTempItem) {
      return visitDefault(driveTempItem);
    }

    @Override
    public T visit(TenantItem tenantItem) {
      // TenantItem comes from the same container model package as GlobalId, yet it bypasses the
      // GlobalId hook and reaches visitDefault directly.
      return visitDefault(tenantItem);
    }

    @Override
    public T visit(WikiItem wikiItem) {
      // Wiki, chapter and article items skip the GlobalId hook, unlike the wiki editor, version,
      // backup and multi-wiki items above. Overriding the hook therefore covers only part of the
      // wiki-related types.
      return visitDefault(wikiItem);
    }

    @Override
    public T visit(ChapterItem chapterItem) {
      return visitDefault(chapterItem);
    }

    @Override
    public T visit(ArticleItem articleItem) {
      // Last routed overload. Adding an item type means adding it both to the interface and here,
      // or leaving it abstract as PollItem is, and choosing which of the three paths it takes.
      return visitDefault(articleItem);
    }
  }
}
