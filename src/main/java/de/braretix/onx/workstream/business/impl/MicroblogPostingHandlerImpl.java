/*
 * Turns stored workstream messages into microblog postings, loading related data in batches rather
 * than per message. `convert` first gathers the message ids, then fetches attached item ids, the
 * attachments themselves, comment permission and comments for all of them at once. It then builds
 * one posting per message whose author teaser is available. The other overrides report no
 * attributes to delete and ask to keep messages that have no attachments.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Streams;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.MicroblogPostingHandler;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("microblogPostingHandler")
public class MicroblogPostingHandlerImpl
      extends AbstractWorkstreamMessageHandler<MicroblogPosting>
      implements MicroblogPostingHandler
{

   @Autowired
   private AttachmentCreatorService _attachmentCreatorService;

   @Autowired
   private CommentsService _commentsService;

   @Autowired
   private WorkstreamDataService _workstreamDataService;

   /**
    * Always returns an empty multimap, whatever ids are passed, so no attributes are deleted for
    * microblog postings.
    */
   @Override
   public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemId)
   {
      return ImmutableSetMultimap.of();
   }

   @Override
   public ImmutableMap<WorkstreamMessageId, MicroblogPosting> convert(final Iterable<DBWorkstreamMessage> messages,
                                                                      final Map<PersonId, PersonTeaserModel> personTeasers,
                                                                      final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
                                                                      final AuthorizationCheckContextWithLocale authorizationContext)
   {

      // `messages` is walked twice, here and in the loop below, so the Iterable must support
      // repeated iteration. Collecting into a set means a repeated message is queried only once.
      final ImmutableSet<WorkstreamMessageId> messageIds = Streams.stream(messages)
                                                                  .map(DBWorkstreamMessage::getId)
                                                                  .collect(ImmutableSet.toImmutableSet());
      // One batch call for all ids; the list multimap keeps each message's attached item ids in
      // the order they were returned.
      final ImmutableListMultimap<WorkstreamMessageId, ItemId> attachmentIdsMap = this._workstreamDataService.getAttachedItemIds(
         messageIds);

      // Attachments are loaded under the caller's authorization context; item ids with no entry in
      // the result are dropped per message further down.
      final ImmutableMap<ItemId, Attachment> attachmentMap = this._attachmentCreatorService.loadAttachments(
         authorizationContext,
         attachmentIdsMap.values());

      // Comment permission is decided once for all ids; each posting later only checks membership
      // in this set.
      final ImmutableSet<WorkstreamMessageId> mayComment = authorizationContext.filterAllowedIds(messageIds,
                                                                                                 StaticAction.COMMENT_CREATE);

      // Comments for every message are fetched in one call; messages missing from the result get
      // an empty list below.
      final ImmutableMap<ItemId, ListAndCount<GenericComment>> allComments = this._commentsService.getCommentsByParentIds(
         messageIds,
         2,
         false,
         authorizationContext);

      final ImmutableMap.Builder<WorkstreamMessageId, MicroblogPosting> resultBuilder = ImmutableMap.builder();
      for (final DBWorkstreamMessage m : messages)
      {
         final PersonId authorId = m.getAuthorId().asPersonId();
         final PersonTeaserModel author = personTeasers.get(authorId);
         // A message whose author teaser is absent is skipped, so the result can hold fewer
         // postings than the input.
         if (author != null)
         {
            // Permissions are keyed by `Optional.of(id)`; a message with no entry gets an empty
            // action set from the multimap.
            final ImmutableSet<Action> may = workstreamPermissions.get(Optional.of(m.getId()));
            // Maps attached ids to loaded attachments and drops unresolved ones, e.g. ids [a, b,
            // c] with only a and c loaded give [a, c].
            final ImmutableList<Attachment> attachments = attachmentIdsMap.get(m.getId())
                                                                          .stream()
                                                                          .map(attachmentMap::get)
                                                                          .filter(Objects::nonNull)
                                                                          .collect(ImmutableList.toImmutableList());
            // A missing editor or pin-author teaser yields null, which is passed on to the
            // constructor as is.
            final PersonTeaserModel editedBy = personTeasers.get(MicroblogPosting.getEditedBy(m));
            final PersonTeaserModel pinAuthor = personTeasers.get(m.getPinAuthor());
            final MicroblogPosting posting = new MicroblogPosting(m,
                                                                  author,
                                                                  editedBy,
                                                                  pinAuthor,
                                                                  may,
                                                                  mayComment.contains(m.getId()),
                                                                  attachments);

            // Falls back to an empty list-and-count so every posting carries a non-null comments
            // value.
            posting.setComments(Optional.<ListAndCount<GenericComment>>fromNullable(allComments.get(m.getId()))
                                        .or(ListAndCount.emptyListAndCount()));

            resultBuilder.put(posting.getId(), posting);

         }
      }
      // The Guava builder rejects duplicate keys, so two messages with the same id make this build
      // throw.
      return resultBuilder.build();
   }

   /**
    * Returning true keeps postings that end up with no attachments.
    */
   @Override
   public boolean keepMessageWithNoAttachments()
   {
      return true;
   }
}
