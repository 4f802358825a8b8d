/*
 * Chooses, per kind of searchable item, the comments to index with it. Only workstream messages
 * return comments, looked up by item id in the comments preloaded into _allComments. Every other
 * kind, including items that are not searchable, returns an empty immutable list. collectIds
 * registers the workstream message ids as comment parents so that this lookup has data, and it
 * must run during id collection, before any visit.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.AbstractSearchableItemVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import java.util.Collection;

import javax.annotation.Nonnull;

final class CommentVisitor extends AbstractSearchableItemVisitor<Collection<DBComment>> {

   /**
    * Preloaded data that hasComment reads from; it is fixed for the visitor's lifetime.
    */
   private final SearchPreloadedData _preloaded;

   CommentVisitor(@Nonnull final SearchPreloadedData preloadedData) {
      _preloaded = preloadedData;
   }

   @Override
   public Collection<DBComment> visit(final EntityItem item) {
      return hasNoComments();
   }

   /**
    * Immutable empty result, so a caller cannot add comments to it.
    */
   @Nonnull
   private Collection<DBComment> hasNoComments() {
      return ImmutableList.of();
   }

   /**
    * Returns whatever _allComments holds for the item's id; CommentsLoader iterates the result, so
    * a lookup for an item without comments must not give null.
    */
   @Nonnull
   private Collection<DBComment> hasComment(@Nonnull final Item<? extends GlobalId> item) {
      return _preloaded._allComments.get(item.getId());
   }

   @Override
   public Collection<DBComment> visit(final ProfileItem item) {
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final WorkstreamItem item) {
      // The only case that yields real comments, and the one whose ids collectIds registers.
      return hasComment(item);
   }

   @Override
   public Collection<DBComment> visit(final ChatItem chat) {
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final WikiItem wiki) {
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final ChapterItem chapter) {
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final ArticleItem article) {
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final PollItem pollItem) {
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final NewsPostItem newsPostItem) {
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final NewsChannelItem newsChannelItem) {
      return hasNoComments();
   }

   @Override
   protected Collection<DBComment> visitNotSearchableItem(final Item<?> item) {
      // Fallback for items that are not searchable; they get no comments either.
      return hasNoComments();
   }

   @Override
   public Collection<DBComment> visit(final DriveDocumentItem driveDocumentItem) {
      return hasNoComments();
   }

   /**
    * Static because it needs no preloaded data; CommentsLoader delegates its own collectIds here,
    * so the ids registered and the lookup done stay together in this class.
    */
   public static void collectIds(@Nonnull final SearchPreloadedDataIdCollector idsCollector,
         @Nonnull final ItemsAndRootParents ids) {
      idsCollector._allCommentsParentIdsItemIds.addAll(ids.workstreamMessageIds());
   }
}
